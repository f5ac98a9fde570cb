/*
 * Loads comments on the weibo given by setWeibo. The first page uses cursor 0, and each later page
 * is keyed by the last loaded comment's id.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;

import java.util.List;

/**
 * 微博的评论，最新的在前
 */
public class WeiboCommentListView extends XXListView {

    public WeiboCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.no_comment_yet, R.drawable.icon_weibo_detail_empty);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return WeiboBiz.retrieveComments(weibo.getWeiboId(), 0);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Requires at least one loaded comment. For example, if the last comment has id 5031, the
        // next request passes 5031 as the cursor.
        Comment last = (Comment) listData.get(listData.size() - 1);
        return WeiboBiz.retrieveComments(weibo.getWeiboId(), last.getCommentId());
    }
}
