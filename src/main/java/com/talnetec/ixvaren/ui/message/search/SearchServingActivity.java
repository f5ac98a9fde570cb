/*
 * Reuses SearchUserActivity's screen and search flow but binds rows with ResultServingAdapter,
 * asks SearchBiz for TYPE_SERVING and keeps only the serving list from each result.
 */
package com.talnetec.ixvaren.ui.message.search;

import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.SearchBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.message.search.model.SearchResult;

import java.util.List;

/**
 * 只搜索服务号的全部结果，与搜索用户的界面相同
 */
public class SearchServingActivity extends SearchUserActivity {

    @Override
    protected ZYAdapter createAdapter() {
        return new ResultServingAdapter(resultList, this);
    }

    @Override
    protected int getSearchType() {
        return SearchBiz.TYPE_SERVING;
    }

    @Override
    protected List<? extends BaseModel> pick(SearchResult result) {
        return result.getServingList();
    }
}
