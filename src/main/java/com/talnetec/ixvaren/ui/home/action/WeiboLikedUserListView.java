/*
 * Loads users who liked the weibo by 1-based page number. nextPageIndex holds the last page
 * fetched.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 赞了这条微博的用户，按页
 */
public class WeiboLikedUserListView extends XXListView {
    private int nextPageIndex;

    public WeiboLikedUserListView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.no_like_yet, R.drawable.icon_weibo_detail_empty);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // A refresh resets paging: page 1 is loaded here, then footer loads ask for pages 2, 3 and
        // so on.
        nextPageIndex = 1;
        return WeiboBiz.retrieveLikedUsers(weibo.getWeiboId(), 1);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        List<BaseModel> result = WeiboBiz.retrieveLikedUsers(weibo.getWeiboId(), nextPageIndex + 1);
        // The counter moves only after the request returns, so a failed load leaves it unchanged
        // and a retry asks for the same page.
        nextPageIndex++;
        return result;
    }
}
