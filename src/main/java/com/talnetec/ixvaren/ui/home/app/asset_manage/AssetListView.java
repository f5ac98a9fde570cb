/*
 * Fetches asset search results page by page: a fresh refresh asks for page 1, and each footer load
 * asks for the page after the last one loaded. Every request, first page or later, posts the
 * server's total as an UpdateAssetTotalCount on the default EventBus before its rows go to the
 * list. The stored search option is passed on each request, so set it before the list first loads.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.AssetsManageBiz;
import com.talnetec.ixvaren.jobs.event.UpdateAssetTotalCount;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 资产检索结果，分页加载；每次加载后发出结果的总条数
 */
public class AssetListView extends BaseListView {

    private AssetSearchOption searchOption;
    /**
     * Last page that loaded. It is raised only after a request returns, so a failed footer load
     * leaves it unchanged and the same page is asked for again.
     */
    private int page = 1;

    public AssetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchOption(AssetSearchOption searchOption) {
        this.searchOption = searchOption;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<? extends BaseModel> list = search(1);
        // Reset after the call, so a refresh that throws keeps the old paging position.
        page = 1;
        return list;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        List<? extends BaseModel> list = search(page + 1);
        page++;
        return list;
    }

    /**
     * Asks for getPageCount() rows of the given page and posts the server's total before returning
     * the rows.
     */
    private List<? extends BaseModel> search(int page) throws BizFailure, ZYException {
        AssetsManageBiz.AssetPage result = AssetsManageBiz.search(searchOption, page, getPageCount());
        EventBus.getDefault().post(new UpdateAssetTotalCount(result.getTotal()));
        return result.getList();
    }
}
