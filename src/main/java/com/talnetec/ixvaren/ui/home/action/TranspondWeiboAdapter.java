/*
 * This subclass only forwards its constructor, so rows render exactly as in
 * TranspondWeiboAdapter1.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 旧版微博详情（WeiboDetailActivity）的转发列表，同 TranspondWeiboAdapter1
 */
public class TranspondWeiboAdapter extends TranspondWeiboAdapter1 {

    public TranspondWeiboAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }
}
