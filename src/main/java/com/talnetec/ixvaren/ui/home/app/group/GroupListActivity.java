/*
 * Lists organizations through GroupListView, showing either all groups or only the user's own. The
 * choice starts from the "key_boolean" extra, which defaults to all, and can be switched from a
 * popup on the header title. A search box turns one button into "search" while text is present and
 * "cancel" while it is empty. Clicking it sets the list view's key and reloads, and the view calls
 * onSearchSuccess after the reload to reset the box. InsertOrUpdateOrgEvent subscriptions keep
 * groupList, the list held by the adapter, in step with joins, exits and edits made on other
 * screens.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.ixvaren.util.OnSearchSuccessListener;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看全部组织信息
 *
 */
public class GroupListActivity extends BaseHeaderActivity implements OnSearchSuccessListener {

    private GroupListView lvGroup;
    private TextView tvSearch;
    private EditText edtSearch;

    /**
     * True lists all organizations and false lists only the user's own. It is kept in step with
     * the list view's flag.
     */
    private boolean isGetAll;
    private boolean isSerchMode; // 是否为搜索模式,默认不是,搜索模式下,点击搜索执行搜索,普通模式下,点击搜索，取消搜索

    /**
     * This is the same list instance given to the adapter. The event handler mutates it directly
     * and then notifies the adapter.
     */
    private List<BaseModel> groupList = new ArrayList<>();
    private GroupListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        isGetAll = getIntent().getBooleanExtra("key_boolean", true);
        setHeaderCenterTextRes(isGetAll ? R.string.all_group : R.string.my_group);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        Drawable right = getResources().getDrawable(R.drawable.show_category_arrow_selector);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, right, null);
        tvHeaderCenter.setOnClickListener(this);
        setHeaderRightBgRes(R.drawable.quick_selector);
        init();

    }

    @Override
    protected void onClickHeaderRight() {
        // 添加群组
        startActivity(new Intent(this, CreateGroupActivity.class));
    }

    private void init() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        tvSearch.setOnClickListener(this);
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //为空时
                if (s.length() == 0) {
                    tvSearch.setText(R.string.cancel);
                    isSerchMode = false;
                } else { // 不为空
                    tvSearch.setText(R.string.search);
                    isSerchMode = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box brings back the button if an earlier cancel hid it.
                if (hasFocus) {
                    if (tvSearch.getVisibility() == View.GONE) {
                        tvSearch.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        lvGroup = (GroupListView) findViewById(R.id.lv_group);
        // The list view reads this flag when it refreshes, so it must be set before any refresh.
        lvGroup.setGetAllServing(isGetAll);
        // This activity receives the list view's callback after each matching refresh (see
        // onSearchSuccess).
        lvGroup.setOnSearchCanceledListener(this);
        adapter = new GroupListAdapter(groupList, this);
        lvGroup.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_center:
                showCategoryWindow(v);
                break;
            case R.id.tv_search:
                // 停止输入法输入
                SoftInputUtil.hideSoftKeyboard(edtSearch);
                if (isSerchMode) {
                    //执行搜索操作
                    lvGroup.setKey(edtSearch.getText().toString());
                    lvGroup.refreshNew();
                } else { // 取消搜索
                    // If the last completed refresh already used an empty key, the button is only
                    // hidden, with no reload. Otherwise the key is cleared and the list reloads.
                    // For example, after a search for "abc", clearing the box and pressing cancel
                    // reloads with "". onSearchSuccess then sees the empty key, hides the button
                    // and clears the box.
                    if (lvGroup.getCurKey().equals("")) {
                        tvSearch.setVisibility(View.GONE);
                        lvGroup.requestFocus();
                        break;
                    }
                    lvGroup.setKey("");
                    lvGroup.refreshNew();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers two entries: position 0 for all groups and position 1 for the user's own, with the
     * current one marked. Choosing the entry already active returns early, so nothing reloads.
     */
    private void showCategoryWindow(View v) {

        List<ActionItem> quickList = new ArrayList<ActionItem>();
        ActionItem myBreakerFront = new ActionItem(R.string.all_group);
        myBreakerFront.setSelected(isGetAll);
        quickList.add(myBreakerFront);
        ActionItem myBreakerBack = new ActionItem(R.string.my_org);
        myBreakerBack.setSelected(!isGetAll);
        quickList.add(myBreakerBack);

        CommonCategoryWindow categoryWindow = new CommonCategoryWindow(GroupListActivity.this, quickList) {

            @Override
            public void onActionItemClick(int position) {
                switch (position) {
                    case 0:
                        if (isGetAll) {
                            return;
                        }
                        isGetAll = true;
                        break;
                    case 1:
                        if (!isGetAll) {
                            return;
                        }
                        isGetAll = false;
                        break;
                    default:
                        break;
                }

                // The title, the list view flag and a fresh first-page load change together, so
                // the header always matches the data shown.
                setHeaderCenterTextRes(isGetAll ? R.string.all_group : R.string.my_org);
                lvGroup.setGetAllServing(isGetAll);
                lvGroup.refreshNew();
            }
        };
        categoryWindow.show(v);

    }

    /**
     * Whenever the key is empty after a refresh, the box is cleared and the button is hidden.
     * Either way the button ends in cancel mode, because the list now shows the searched results.
     */
    @Override
    public void onSearchSuccess() {
        // 如果为取消搜索,则清空editText,失去焦点,同时按钮显示为搜索
        // 任何为取消搜索时不变
        if (lvGroup.getKey().equals("")) {
            tvSearch.setVisibility(View.GONE);
            edtSearch.setText("");
            lvGroup.requestFocus();
        }
        isSerchMode = false;
        tvSearch.setText(R.string.cancel);
    }


    /**
     * DELETE_ORG removes the entry. Otherwise an entry found by equals is replaced at the same
     * index, keeping its position. An entry not in the list is added at the top only when its
     * state is 1 (joined), so unjoined or pending groups from elsewhere are not added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateOrgEvent(InsertOrUpdateOrgEvent event) {
        Organization newOrg = event.getOrg();
        int newState = newOrg.getState();
        if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_ORG) {
            groupList.remove(newOrg);
        } else {
            // 这样反而不改变原来的位置。
            final int index = groupList.indexOf(newOrg);

            if (index == -1) {
                if (newState == 1) {
                    groupList.add(0, newOrg);
                }
            } else {
                groupList.set(index, newOrg);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
