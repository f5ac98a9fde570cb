/*
 * This subclass only forwards its constructor, so rows render exactly as in WeiboCommentAdapter1.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 旧版微博详情（WeiboDetailActivity）的评论列表，同 WeiboCommentAdapter1
 */
public class WeiboCommentAdapter extends WeiboCommentAdapter1 {

    public WeiboCommentAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }
}
