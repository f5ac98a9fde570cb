/*
 * Shows the current user's servings grouped by their type in an expandable list, with a flat list
 * of search results that replaces it while the search box has text. getAllServing loads every
 * serving once in the background. genGroupList and genCurrentServingList then turn that result
 * into the two parallel lists the expandable adapter reads. Switching between all servings and
 * subscribed servings rebuilds those lists from the loaded data without fetching again. Subscribe
 * and unsubscribe actions update the model and local storage, then post an event that this
 * activity also receives to refresh both lists.
 */
package com.talnetec.ixvaren.ui.message.serving;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ServingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.local.data.ServingMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to group expand and collapse only to hide the soft keyboard. The header title doubles as
 * the trigger for the all/subscribed menu.
 */
public class ServingListActivity extends BaseHeaderActivity implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    private EditText edtSearch;
    private ListView forSearchLv;
    private ExpandableListView lv;

    /**
     * Backing list of the search adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<BaseModel> forSearchServingList;

    //用户关注的，或者全部的service
    private boolean isShowAll = true;

    /**
     * Stays null until the background load succeeds. Search and grouping both read from it, and
     * search treats null as no results.
     */
    private List<BaseModel> allServingList = null;
    private ServingAdapter forSearchAdapter;
    private ServingExpandableAdapter adapter;

    /**
     * Distinct serving types in first-seen order. Index i here names the group whose items are in
     * curServingList.get(i).
     */
    private List<String> groupList;
    private List<List<BaseModel>> curServingList;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serving_list_1);
        // Defaults to showing all servings when the caller passes no flag.
        isShowAll = getIntent().getBooleanExtra("key_boolean", true);
        appId = getIntent().getStringExtra("app_id");

        setHeaderCenterTextRes(isShowAll ? R.string.all_serving : R.string.my_service);

        // Adds the arrow drawable to the right of the header title. setCompoundDrawables needs
        // explicit bounds, so they are set to the drawable's minimum size.
        Drawable topDrawable = getResources().getDrawable(
                R.drawable.show_category_arrow_selector);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, topDrawable, null);
        tvHeaderCenter.setOnClickListener(this);

        init();
    }

    private void init() {
        lv = (ExpandableListView) findViewById(R.id.lv);
        lv.setOnGroupCollapseListener(this);
        lv.setOnGroupExpandListener(this);
        forSearchLv = (ListView) findViewById(R.id.mlv_serving);
        edtSearch = (EditText) findViewById(R.id.edt_search);

        forSearchServingList = new ArrayList<BaseModel>();

        forSearchAdapter = new ServingAdapter(forSearchServingList,
                ServingListActivity.this);
        forSearchLv.setAdapter(forSearchAdapter);

        // Each keystroke re-runs search with the full current text, so results always reflect the
        // whole box content.
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getAllServing();
    }

    /**
     * An empty key restores the grouped list. Any other key filters every loaded serving,
     * regardless of isShowAll, with Serving.isMatchingSearchKey. If loading has not finished, the
     * result list is simply empty.
     */
    private void search(String key) {
        if (StringUtil.isEmpty(key)) {
            lv.setVisibility(View.VISIBLE);
            forSearchLv.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            forSearchLv.setVisibility(View.VISIBLE);
            forSearchServingList.clear();

            if (allServingList != null) {
                for (BaseModel srv : allServingList) {
                    if (((Serving) srv).isMatchingSearchKey(key)) {
                        forSearchServingList.add(srv);
                    }
                }
            }
            forSearchAdapter.notifyDataSetChanged();
        }
    }

    private void getAllServing() {
        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {

            @Override
            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                // Fetches the full serving list for the current user and this activity's appId in
                // one background call.
                return ServingBiz.retrieveServings(App
                                .getCurrentUser().getId(), true, 0,
                        "", Integer.MAX_VALUE, appId, null);
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                allServingList = result;

                // Groups must be built before the per-group lists, because genCurrentServingList
                // looks each serving's type up in groupList.
                genGroupList();
                genCurrentServingList();

                adapter = new ServingExpandableAdapter(
                        ServingListActivity.this, groupList, curServingList);
                lv.setAdapter(adapter);
                // Re-applies whatever the user typed while the load was running. Without this, the
                // search list would stay empty until the next keystroke.
                search(edtSearch.getText().toString());
            }
        }.execute();
    }

    /**
     * Collects each serving's type once. For types A, B, A, C the result is [A, B, C]. Types are
     * taken from all servings, so in subscribed-only mode a group can show with zero items.
     */
    private void genGroupList() { //设计出分组情况
        groupList = new ArrayList<String>();

        for (BaseModel sm : allServingList) {
            String group = ((Serving) sm).getForType();

            int pos = groupList.indexOf(group);
            if (pos == -1) {
                groupList.add(group);
            }
        }
    }

    /**
     * The per-group lists are created once and afterwards only emptied and refilled. The adapter
     * holds this same outer list, so it sees the new contents after notifyDataSetChanged.
     */
    private void genCurrentServingList() {
        //给每个分组代号的分组添加集合
        if (curServingList == null) {
            curServingList = new ArrayList<List<BaseModel>>();
            for (int i = 0; i < groupList.size(); i++) {
                curServingList.add(new ArrayList<BaseModel>());
            }
        } else {
            for (List<BaseModel> items : curServingList) {
                items.clear();
            }
        }

        //再将订阅号添加到每个集合中
        for (BaseModel sm : allServingList) {
            Serving serving = (Serving) sm;
            // In subscribed-only mode, unsubscribed servings are skipped. Their group still exists
            // and simply shows a smaller count.
            if (isShowAll || serving.isSubscribed()) {
                int groupIndex = groupList.indexOf(serving.getForType());
                // A type missing from groupList is dropped rather than causing an index error.
                if (groupIndex != -1) {
                    curServingList.get(groupIndex).add(serving);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.header_center: {
                // The all/subscribed menu is disabled while a search is active, because the search
                // list ignores that filter.
                if (!StringUtil.isEmpty(edtSearch.getText().toString())) {
                    return;
                }

                showCategoryWindow(v);
                break;
            }
        }
    }

    private void showCategoryWindow(View v) {
        List<ActionItem> actionItems = new ArrayList<ActionItem>();

        // Item 0 means all servings and item 1 means subscribed only. The item order must match
        // the cases in onActionItemClick.
        ActionItem item0 = new ActionItem(R.string.all_serving);
        item0.setSelected(isShowAll);
        actionItems.add(item0);

        ActionItem item1 = new ActionItem(R.string.my_service);
        item1.setSelected(!isShowAll);
        actionItems.add(item1);

        CommonCategoryWindow categoryWindow = new CommonCategoryWindow(this,
                actionItems) {

            @Override
            public void onActionItemClick(int pos) {
                switch (pos) {
                    case 0: {
                        // Choosing the mode already active returns early, so nothing is rebuilt.
                        if (isShowAll) {
                            return;
                        }
                        isShowAll = true;
                        break;
                    }
                    case 1: {
                        if (!isShowAll) {
                            return;
                        }
                        isShowAll = false;
                        break;
                    }
                }
                setHeaderCenterTextRes(isShowAll ? R.string.all_serving : R.string.my_service);
                // If the load has not finished, only the flag and title change. getAllServing
                // reads isShowAll when it completes, so the new mode still takes effect.
                if (adapter == null) {
                    return;
                }
                genGroupList();
                genCurrentServingList();
                adapter.notifyDataSetChanged();
            }
        };
        categoryWindow.show(v);
    }

    /**
     * Reads groupList and dataList by index. Both lists must have the same length and the same
     * order for groups to line up with their children.
     */
    private class ServingExpandableAdapter extends BaseExpandableListAdapter {
        private List<String> groupList;
        private List<List<BaseModel>> dataList;
        private Context context;

        public ServingExpandableAdapter(Context context, List<String> groupList,
                                        List<List<BaseModel>> dataList) {
            this.context = context;
            this.groupList = groupList;
            this.dataList = dataList;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions and hasStableIds returns false, so the list does not try to keep
         * row identity across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_serving_group,
                        null);
                holder = new GroupViewHolder();

                holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.tvGroupName = (TextView) convertView
                        .findViewById(R.id.tv_group_name);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            String groupCode = groupList.get(groupPosition);

            // Labels the group with its type and current item count, for example "News(3)".
            holder.tvGroupName
                    .setText(groupCode + "(" + dataList.get(groupPosition).size() + ")");

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_serving_1,
                        null);
                holder = new ChildViewHolder();

                holder.ivServingLogo = (ImageView) convertView
                        .findViewById(R.id.iv_serving_item_logo);
                holder.tvServingName = (TextView) convertView
                        .findViewById(R.id.tv_serving_name);
                holder.tvSubCount = (TextView) convertView.findViewById(R.id.tv_sub_count);
                holder.tvOrgName = (TextView) convertView
                        .findViewById(R.id.tv_org_name);
                holder.btnServing = (Button) convertView
                        .findViewById(R.id.btn_serving_item_state);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            final Serving serving = (Serving) dataList.get(groupPosition).get(
                    childPosition);

            // Servings without a logo URL get the default logo set directly. A recycled row would
            // otherwise keep the previous serving's image.
            if (!StringUtil.isEmpty(serving.getLogo())) {
                LoadImageUtil.loadImage(context, serving.getLogo(),
                        R.drawable.default_serving_logo,
                        R.drawable.default_serving_logo, holder.ivServingLogo);
            } else {
                holder.ivServingLogo.setImageResource(R.drawable.default_serving_logo);
            }
            holder.tvServingName.setText(serving.getName());
            holder.tvOrgName.setText(serving.getOrgName());
            // The subscriber count is shown in red through Html.fromHtml, followed by the
            // localized suffix text.
            holder.tvSubCount.setText(Html.fromHtml("<font color='#a91000'>" + serving.getSubCount() + "</font>" + context.getString(R.string.person_sub)));

            if (serving.isSubscribed()) {
                holder.btnServing
                        .setBackgroundResource(R.drawable.btn_unsubscribe_selector);
                holder.btnServing.setText(R.string.tuiding);
                // Visibility is set in every branch because row views are recycled. INVISIBLE
                // hides the unsubscribe button but keeps its space in the layout.
                if (!serving.canUnfollow()) {
                    holder.btnServing.setVisibility(View.INVISIBLE);
                } else {
                    holder.btnServing.setVisibility(View.VISIBLE);
                }
            } else {
                holder.btnServing.setVisibility(View.VISIBLE);
                holder.btnServing
                        .setBackgroundResource(R.drawable.btn_subscribe_selector);
                holder.btnServing.setText(R.string.dingyue);
            }

            // Listeners are re-attached on every bind so they capture this row's serving, not the
            // one a recycled view showed before.
            holder.btnServing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (serving.isSubscribed()) {
                        unsubscribe(serving);
                    } else {
                        subscribe(serving);
                    }
                }
            });

            // Children are not selectable (see isChildSelectable), so row taps are handled here.
            // Subscribed servings open the message screen, and the others open the detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (serving.isSubscribed()) {
                        Intent intent = new Intent(context,
                                ServingMessageActivity1.class);
                        intent.putExtra("serving", serving);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                                ServingDetailActivity.class);
                        intent.putExtra("serving", serving);
                        context.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class GroupViewHolder {
            TextView tvGroupName;
            ImageView ivArrow;
        }

        private class ChildViewHolder {
            ImageView ivServingLogo = null;
            TextView tvServingName = null;
            TextView tvSubCount = null, tvOrgName = null;
            Button btnServing = null;
        }

        /**
         * Runs the server call and local storage writes in the background. Only the UI refresh
         * happens in onExecuteSucceeded.
         */
        private void subscribe(final Serving serving) {
            new BizDataAsyncTask<ServingMessage>(
                    ServingListActivity.this.getSimpleLoadingView()) {

                @Override
                protected ServingMessage doExecute()
                        throws ZYException, BizFailure {
                    int userId = App.getCurrentUser().getId();
                    ServingDao servingDao = ServingDao.getInstance();
                    ServingMessageDao servingMessageDao = ServingMessageDao
                            .getInstance();

                    int servingId = serving.getId();
                    ServingMessage message = ServingBiz.subscribe(
                            serving.getId(), userId);

                    // The in-memory serving is flagged and counted before being stored, so the
                    // saved row already reflects the new subscription.
                    serving.setSubscribed(true);
                    serving.setSubCount(serving.getSubCount() + 1);

                    // A welcome message, when returned, becomes the serving's last message, and
                    // its date becomes the modify time.
                    if (message != null) {
                        serving.setLastMessage(message);
                        serving.setModifyTime(message.getMakeDate());
                        servingMessageDao.insertOrUpdateServingMessage(message, servingId);
                    }
                    servingDao.insertOrUpdateServing(serving);

                    return message;
                }

                @Override
                protected void onExecuteSucceeded(
                        ServingMessage result) {
                    // Posting the event also reaches this activity's own handler, which updates
                    // the search list.
                    EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, null));
                    notifyDataSetChanged();
                }
            }.execute();
        }

        /**
         * The server unsubscribe runs first. After it, local messages are deleted before the
         * serving row itself.
         */
        private void unsubscribe(final Serving serving) {
            new BizDataAsyncTask<ServingMessage>(
                    ServingListActivity.this.getSimpleLoadingView()) {

                @Override
                protected ServingMessage doExecute()
                        throws ZYException, BizFailure {
                    int userId = App.getCurrentUser().getId();
                    ServingDao servingDao = ServingDao.getInstance();
                    ServingMessageDao servingMessageDao = ServingMessageDao
                            .getInstance();

                    int servingId = serving.getId();
                    ServingBiz.unSubscribe(serving.getId(), userId);

                    servingMessageDao.deleteServingMessages(servingId);
                    servingDao.deleteServing(servingId);

                    return null;
                }

                @Override
                protected void onExecuteSucceeded(
                        ServingMessage result) {
                    // Unlike subscribe, the flag and count are changed here in the success
                    // callback, after the background work has finished.
                    serving.setSubscribed(false);
                    serving.setSubCount(serving.getSubCount() - 1);
                    EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, null));
                    notifyDataSetChanged();
                }
            }.execute();
        }

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }

    /**
     * Runs on the main thread because it touches adapters. indexOf uses the model's equals, so an
     * event carrying another instance of the same serving still replaces the entry held here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateServingAndServingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event) {
        Serving serving = event.getServing();
        if (serving == null) return;

        if (forSearchServingList != null) {
            int i = forSearchServingList.indexOf(serving);
            if (i != -1) {
                forSearchServingList.set(i, serving);
                if (forSearchAdapter != null) {
                    forSearchAdapter.notifyDataSetChanged();
                }
            }
        }

        // Each serving sits in at most one group, so the loop stops at the first match.
        for (List<BaseModel> servingList : curServingList) {
            int i = servingList.indexOf(serving);
            if (i != -1) {
                servingList.set(i, serving);
                adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
