/*
 * A BaseListView that loads organizations page by page through OrganizationBiz.searchOrganization.
 * Each load uses the current key, the all-or-mine flag, the page size and appId. A first-page load
 * starts from 0, and a footer load continues from the id of the last loaded item. key holds the
 * term for the next load, and curKey records the key of the last successful refresh, which
 * GroupListActivity compares to decide whether a cancel needs a reload.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.util.OnSearchSuccessListener;

import java.util.List;

public class GroupListView extends BaseListView {

    private String key;
    /**
     * Updated after each successful refresh, so it reflects what the list currently shows, not
     * what was typed.
     */
    private String curKey;

    private boolean isGetAllServing;

    private OnSearchSuccessListener listener;

    /**
     * Stays null unless setAppId is called, and is passed as is to every search.
     */
    private String appId;

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new view starts with the user's own groups and no search term.
        isGetAllServing = false;
        key = "";
        curKey = "";
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return OrganizationBiz.searchOrganization(key, 0, isGetAllServing, getPageCount(), appId);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> dataList, int actionType) {
        super.onRefreshSucceed(dataList, actionType);
        // Only refreshes that report action type 1 trigger the callback.
        if (actionType == 1) {
            // 当listener不为空时,listveiw的数据刷新为搜索返回的数据
            // 则回调,处理editText
            if (listener != null) {
                listener.onSearchSuccess();
            }
        }

        // curKey is updated after the listener runs, so inside onSearchSuccess getCurKey still
        // returns the previous key while getKey returns the new one.
        curKey = key;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // A footer load needs at least one item already loaded, and that last item must be an
        // Organization.
        return OrganizationBiz.searchOrganization(key, ((Organization) listData.get(listData.size() - 1)).getId(), isGetAllServing,
                getPageCount(), appId);
    }

    /**
     * 请提前设置该状态才有效
     */
    public void setGetAllServing(boolean isGetAllServing) {
        // Takes effect on the next refresh and does not reload by itself.
        this.isGetAllServing = isGetAllServing;
    }

    /**
     * 请提前设置关键字
     *
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getCurKey() {
        return curKey;
    }

    /**
     * 设置当搜索成功后的回调
     *
     */
    public void setOnSearchCanceledListener(OnSearchSuccessListener listener) {
        // Stores the single listener called from onRefreshSucceed. Setting it again replaces the
        // earlier one.
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
