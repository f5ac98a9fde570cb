/*
 * Searches the app list held by ZyAppDao on a background task, keeping apps whose name contains
 * the trimmed keyword, and shows the matches in a grid. The search label reads "search" while text
 * is typed and "cancel" while the box is empty, and tapping it either searches or closes the
 * screen. The keyboard's search action also searches. A keyword passed in the "key_string" extra
 * is filled in and searched at once.
 */
package com.talnetec.ixvaren.ui.message.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.ZyAppDao;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.HomeAppAdapter1;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称查找应用（应用标签已缓存的应用列表），点击结果打开应用。
 * "key_string" 带来关键字时打开即查找。
 */
public class SearchAppActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtSearch;
    private TextView tvSearch;
    private TextView tvEmpty;
    /**
     * The same list instance is given to the adapter, so a search replaces its contents in place
     * and never reassigns it.
     */
    private List<ZyApp> resultList = new ArrayList<ZyApp>();
    private HomeAppAdapter1 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_app);

        edtSearch = (EditText) findViewById(R.id.edt_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        GridView gvApp = (GridView) findViewById(R.id.gv_app);

        adapter = new HomeAppAdapter1(this, resultList);
        gvApp.setAdapter(adapter);
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes resultList directly, because the adapter shows that
                // same list.
                resultList.get(position).onClickApp(SearchAppActivity.this);
            }
        });

        tvSearch.setOnClickListener(this);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace alone counts as empty: "  " shows cancel, while " a " shows search.
                tvSearch.setText(s.toString().trim().length() > 0 ? R.string.search : R.string.cancel);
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
                // Returning true consumes only the search action; any other editor action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        String key = getIntent().getStringExtra("key_string");
        // A missing extra or one made only of spaces is ignored, so the screen opens with no
        // results.
        if (key != null && key.trim().length() > 0) {
            edtSearch.setText(key);
            search();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            // With nothing typed the label reads cancel and closes the screen.
            if (edtSearch.getText().toString().trim().length() == 0) {
                finish();
            } else {
                search();
            }
        }
    }

    /**
     * Hides the keyboard, checks the trimmed keyword, then filters every app from ZyAppDao off the
     * main thread. Matching is String.contains, so it is case-sensitive: "ma" matches "Email" but
     * "Ma" does not. Apps with a null name never match.
     */
    private void search() {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
        final String key = edtSearch.getText().toString().trim();
        if (key.length() == 0) {
            // An empty keyword shows a please_input_keyword message, and the task below does not
            // start.
            App.Logger.t(this, R.string.please_input_keyword);
            return;
        }
        new EasyLocalTask<Void, List<ZyApp>>() {
            @Override
            protected List<ZyApp> doInBackground(Void... params) {
                List<ZyApp> matched = new ArrayList<ZyApp>();
                for (ZyApp app : ZyAppDao.getInstance().getAllApps()) {
                    if (app.getName() != null && app.getName().contains(key)) {
                        matched.add(app);
                    }
                }
                return matched;
            }

            @Override
            protected void onPostExecute(List<ZyApp> matched) {
                // Runs on the main thread and replaces the shown list with this search's matches,
                // so results from an earlier search do not remain.
                resultList.clear();
                resultList.addAll(matched);
                adapter.notifyDataSetChanged();
                // The empty label is shown only when nothing matched.
                tvEmpty.setVisibility(matched.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
