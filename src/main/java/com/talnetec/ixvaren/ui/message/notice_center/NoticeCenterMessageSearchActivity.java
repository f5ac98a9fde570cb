/*
 * Lets the user search stored notice-center messages by keyword and shows the matches through a
 * NoticeCenterMessageAdapter list. The button beside the input doubles as cancel: its label
 * follows whether the trimmed text is empty, and a tap either closes the screen or runs search.
 * search can also start from the keyboard's search action. It queries NoticeCenterMessageDao
 * through a BizDataAsyncTask with a loading view, then copies the results into the list the
 * adapter holds.
 */
package com.talnetec.ixvaren.ui.message.notice_center;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticeCenterMessageSearchActivity extends BaseActivity {
    private TextView tvSearch;
    private View emptyView;
    private EditText edtSearch;
    private ListView lv;
    private NoticeCenterMessageAdapter adapter;
    /**
     * Created once in init and handed to the adapter; each search clears and refills this same
     * list.
     */
    private List<BaseModel> searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_center_message_search);
        init();
    }

    private void init() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);
        emptyView = findViewById(R.id.emptyview);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        lv = (ListView) findViewById(R.id.lv);
        searchResults = new ArrayList<BaseModel>();
        adapter = new NoticeCenterMessageAdapter(searchResults, this);
        lv.setAdapter(adapter);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the text is trimmed, input of only spaces still counts as empty and
                // leaves the label at cancel, matching the check in onClick.
                String temp = s.toString().trim();
                if (temp.length() > 0) {
                    tvSearch.setText(R.string.search);
                } else {
                    tvSearch.setText(R.string.cancel);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning true consumes the search action; any other action returns false and is
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_search) {
            // An empty or blank field makes the button act as cancel and close the screen.
            if (edtSearch.getText().toString().trim().length() == 0) {
                finish();
            } else {
                search();
            }
        }
    }

    private void search() {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
        final String keyWord = edtSearch.getText().toString().trim();
        // Only the keyboard action reaches here with an empty field, because onClick never calls
        // search with one.
        if (keyWord.length() == 0) {
            App.Logger.t(this, R.string.please_input_keyword);
            return;
        }

        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return NoticeCenterMessageDao.getInstance().search(keyWord);
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // A null or empty result shows the empty view, and the old matches are still
                // cleared below, so nothing from an earlier search stays on screen.
                if (result == null || result.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                searchResults.clear();
                if (result != null) {
                    searchResults.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
