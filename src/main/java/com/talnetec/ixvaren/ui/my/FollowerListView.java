/*
 * Loads the users who follow uid, one page at a time, through FriendsBiz.retrieveFollowers. A
 * refresh asks for page 1, and the footer works out the next page number from how many rows are
 * loaded. setUid must be called before the first load.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 用户 uid 的粉丝，分页加载（setUid 须在 setAdapter 之前调用）
 */
public class FollowerListView extends BaseListView {

    /**
     * Stays 0 until setUid is called; every request sends the current value.
     */
    private int uid;

    public FollowerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return FriendsBiz.retrieveFollowers(uid, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Next page is the rows loaded divided by the page size, plus one: with a page size of 20
        // and 20 rows loaded, 20 / 20 + 1 requests page 2.
        return FriendsBiz.retrieveFollowers(uid, listData.size() / getPageCount() + 1, getPageCount());
    }
}
