/*
 * Loads reposts of the weibo given by setWeibo. The first page is requested with cursor 0, and
 * each later page passes the last loaded repost's id as the cursor.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;

import java.util.List;

/**
 * 转发了这条微博的微博
 */
public class TranspondWeiboListView extends XXListView {

    public TranspondWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.no_transpond_yet, R.drawable.icon_weibo_detail_empty);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // setWeibo must have run first, since weibo is read here.
        return WeiboBiz.retrieveTranspondWeibos(weibo.getWeiboId(), 0);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Requires listData to be non-empty. For example, if the last repost shown has id 812, the
        // next request passes 812.
        Weibo last = (Weibo) listData.get(listData.size() - 1);
        return WeiboBiz.retrieveTranspondWeibos(weibo.getWeiboId(), last.getWeiboId());
    }
}
