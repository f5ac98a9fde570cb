/*
 * Search form of the cloud node screen. The list starts empty because loadDataOnPostSetAdapter
 * returns false. Each tap on the search button stores the trimmed keyword in the inherited
 * condition and reloads the list from its first page.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk;

import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

/**
 * 搜索云盘文件：输入关键字后才加载列表
 */
public class CloudNodeSearchFragment extends CloudNodeFragment implements View.OnClickListener {

    private EditText edtSearch;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_cloud_node_search;
    }

    @Override
    protected void init() {
        super.init();
        edtSearch = (EditText) findViewById(R.id.edt_search);
        findViewById(R.id.tv_search).setOnClickListener(this);
    }

    @Override
    protected boolean loadDataOnPostSetAdapter() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Input that is empty or only whitespace shows a toast and returns, leaving the list
        // untouched.
        String word = edtSearch.getText().toString().trim();
        if (StringUtil.isEmpty(word)) {
            App.Logger.t(getActivity(), R.string.please_input_search_word);
            return;
        }
        SoftInputUtil.hideSoftKeyboard(edtSearch);
        // The keyword is stored before refreshNew so that the reload uses it.
        condition.setSearchWord(word);
        lv.refreshNew();
    }
}
