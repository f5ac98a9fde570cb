/*
 * Runs a server search for one kind of result and lists what it returns. Subclasses change the
 * kind by overriding createAdapter, getSearchType and pick; onCreate builds the adapter through
 * createAdapter, and each search fills the shared resultList from pick. A keyword passed in the
 * "key_string" extra is searched as soon as the screen opens.
 */
package com.talnetec.ixvaren.ui.message.search;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.SearchBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.message.search.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 只搜索用户的全部结果。"key_string" 带来关键字时打开即搜索。
 */
public class SearchUserActivity extends BaseActivity {
    protected EditText edtSearch;
    /**
     * Created when the object is built, so it already exists when onCreate calls createAdapter,
     * and subclass adapters can be given it.
     */
    protected final List<BaseModel> resultList = new ArrayList<BaseModel>();
    private ZYAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        emptyView = findViewById(R.id.emptyview);
        // The activity is the click listener; onClick passes the click to the base class first,
        // then searches when the search label is tapped.
        findViewById(R.id.tv_search).setOnClickListener(this);
        adapter = createAdapter();
        ((ListView) findViewById(R.id.lv)).setAdapter(adapter);
        String key = getIntent().getStringExtra("key_string");
        if (key != null && key.trim().length() > 0) {
            edtSearch.setText(key);
            search();
        }
    }

    /**
     * Called once from onCreate; the returned adapter must show resultList, because searches only
     * change that list and notify the adapter.
     */
    protected ZYAdapter createAdapter() {
        return new ResultUserAdapter(resultList, this);
    }

    /**
     * 搜索类型（SearchBiz.TYPE_*）及从结果中取出的列表
     */
    protected int getSearchType() {
        return SearchBiz.TYPE_USER;
    }

    /**
     * Chooses which list from the combined search result is shown; this class takes the users.
     */
    protected List<? extends BaseModel> pick(SearchResult result) {
        return result.getUserList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_search) {
            search();
        }
    }

    /**
     * Hides the keyboard and ignores a blank keyword after showing please_input_keyword. Otherwise
     * it runs SearchBiz.search with getSearchType behind the simple loading view, and on success
     * replaces resultList with pick(result).
     */
    private void search() {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
        final String key = edtSearch.getText().toString().trim();
        if (key.length() == 0) {
            App.Logger.t(this, R.string.please_input_keyword);
            return;
        }
        new BizDataAsyncTask<SearchResult>(getSimpleLoadingView()) {
            @Override
            protected SearchResult doExecute() throws ZYException, BizFailure {
                return SearchBiz.search(key, getSearchType());
            }

            @Override
            protected void onExecuteSucceeded(SearchResult result) {
                resultList.clear();
                resultList.addAll(pick(result));
                adapter.notifyDataSetChanged();
                // The empty view is shown only when the chosen list came back empty.
                emptyView.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
