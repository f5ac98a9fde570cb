/*
 * Fetches pages of one user's posts from WeiboBiz for BaseListView. A refresh asks with cursor 0,
 * and the footer asks with the id of the last loaded post. uid stays 0 until setUid sets it.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 用户 uid 发布的微博，新的在前，滚到底部加载更早的（setUid 须在 setAdapter 之前调用）
 */
public class UserWeiboListView extends BaseListView {

    private int uid;

    public UserWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return WeiboBiz.retrieveUserWeibos(uid, 0);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Needs at least one loaded item, since lastWeiboId reads index size() - 1; e.g. with 20
        // posts loaded it passes the 20th post's id.
        return WeiboBiz.retrieveUserWeibos(uid, lastWeiboId());
    }

    /**
     * 列表中最后（最早）一条微博的 id
     */
    protected int lastWeiboId() {
        return ((Weibo) listData.get(listData.size() - 1)).getWeiboId();
    }
}
