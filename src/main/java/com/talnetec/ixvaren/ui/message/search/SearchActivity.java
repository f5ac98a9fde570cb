/*
 * Searches users, servings and apps with one keyword and shows each category in its own section.
 * Typing switches the action label between search and cancel. Pressing search, either the label or
 * the keyboard action, runs SearchBiz.search off the main thread with a loading view. A non-empty
 * result fills the three sections, hiding any that come back empty, and an empty result shows the
 * empty view. A section header or its "more" link opens that category's own search screen, passing
 * the trimmed text as "key_string".
 */
package com.talnetec.ixvaren.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.SearchBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.message.search.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private TextView tvSearch;
    private EditText edtSearch;
    private LinearLayout llEmptyView;

    private LinearLayout llUserContainer;
    private LinearLayout llServingContainer;
    private LinearLayout llAppContainer;

    private ListView lvUser;
    private ListView lvServing;
    private GridView gvApp;

    private ResultUserAdapter userAdapter;
    private ResultServingAdapter servingAdapter;
    private ResultAppAdapter appAdapter;

    /**
     * These lists are null until the first non-empty result. They are then kept and refilled, so
     * each adapter keeps the same backing list.
     */
    private List<BaseModel> userList;
    private List<BaseModel> servingList;
    private List<BaseModel> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        llEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);

        llUserContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        llServingContainer = (LinearLayout) findViewById(R.id.ll_serving_container);
        llAppContainer = (LinearLayout) findViewById(R.id.ll_app_container);

        lvUser = (ListView) findViewById(R.id.lv_user);
        lvServing = (ListView) findViewById(R.id.lv_serving);
        gvApp = (GridView) findViewById(R.id.gv_app);

        tvSearch.setOnClickListener(this);
        findViewById(R.id.ll_user).setOnClickListener(this);
        findViewById(R.id.ll_serving).setOnClickListener(this);
        findViewById(R.id.ll_app).setOnClickListener(this);

        findViewById(R.id.tv_search_more_user).setOnClickListener(this);
        findViewById(R.id.tv_search_more_serving).setOnClickListener(this);
        findViewById(R.id.tv_search_more_app).setOnClickListener(this);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label follows the trimmed text, so input made only of spaces counts as empty
                // and shows cancel.
                if (s.toString().trim().length() > 0) {
                    tvSearch.setText(R.string.search);
                } else {
                    tvSearch.setText(R.string.cancel);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed. Other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The key is read before the switch and is sent only with the category screens.
        String keyString = edtSearch.getText().toString().trim();
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_search:
                // This uses the same emptiness rule as the label: empty text closes the screen
                // instead of searching.
                if (edtSearch.getText().toString().trim().length() == 0) {
                    finish();
                } else {
                    search();
                }
                break;
            case R.id.ll_user:
            case R.id.tv_search_more_user:
                intent = new Intent(SearchActivity.this, SearchUserActivity.class);
                break;
            case R.id.ll_serving:
            case R.id.tv_search_more_serving:
                intent = new Intent(SearchActivity.this, SearchServingActivity.class);
                break;
            case R.id.ll_app:
            case R.id.tv_search_more_app:
                intent = new Intent(SearchActivity.this, SearchAppActivity.class);
                break;
        }
        // Only the category clicks create an intent. The search label leaves it null, so nothing
        // is started.
        if (intent != null) {
            intent.putExtra("key_string", keyString);
            startActivity(intent);
        }
    }

    /**
     * The first call creates each list and its adapter. Later calls clear and refill the lists and
     * then notify the adapters. After each category is filled, its section is hidden when it has
     * no items.
     */
    private void initOrUpdateSearchResultView(SearchResult result) {
        if (userList == null) {
            userList = new ArrayList<BaseModel>();
            userList.addAll(result.getUserList());
            userAdapter = new ResultUserAdapter(userList, SearchActivity.this);
            lvUser.setAdapter(userAdapter);
        } else {
            userList.clear();
            userList.addAll(result.getUserList());
            userAdapter.notifyDataSetChanged();
        }
        llUserContainer.setVisibility(userList.size() == 0 ? View.GONE : View.VISIBLE);

        if (servingList == null) {
            servingList = new ArrayList<BaseModel>();
            servingList.addAll(result.getServingList());
            servingAdapter = new ResultServingAdapter(servingList, SearchActivity.this);
            lvServing.setAdapter(servingAdapter);
        } else {
            servingList.clear();
            servingList.addAll(result.getServingList());
            servingAdapter.notifyDataSetChanged();
        }
        llServingContainer.setVisibility(servingList.size() == 0 ? View.GONE : View.VISIBLE);

        if (appList == null) {
            appList = new ArrayList<BaseModel>();
            appList.addAll(result.getAppList());
            appAdapter = new ResultAppAdapter(appList, SearchActivity.this);
            gvApp.setAdapter(appAdapter);
        } else {
            appList.clear();
            appList.addAll(result.getAppList());
            appAdapter.notifyDataSetChanged();
        }

        llAppContainer.setVisibility(appList.size() == 0 ? View.GONE : View.VISIBLE);

    }

    private void search() {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
        final String keyWord = edtSearch.getText().toString().trim();
        // The keyboard path reaches here without a prior check, so empty input is stopped here
        // with the keyword message.
        if (keyWord.length() == 0) {
            App.Logger.t(this, R.string.please_input_keyword);
            return;
        }
        new BizDataAsyncTask<SearchResult>(getSimpleLoadingView()) {

            @Override
            protected SearchResult doExecute() throws ZYException, BizFailure {
                return SearchBiz.search(keyWord, 0);
            }

            @Override
            protected void onExecuteSucceeded(SearchResult result) {
                // An empty result only shows the empty view. The sections are updated only when
                // the result is non-empty.
                if (result.isEmptey()) {
                    llEmptyView.setVisibility(View.VISIBLE);
                } else {
                    llEmptyView.setVisibility(View.GONE);
                    initOrUpdateSearchResultView(result);
                }
            }


        }.execute();
    }


}
