/*
 * Reuses HomeAdapter1 as is, passing the model list and context straight through and adding no
 * behaviour of its own.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.HomeAdapter1;

import java.util.List;

/**
 * 某用户的微博和我的收藏的列表，显示同首页的微博列表
 */
public class UserWeiboAdapter extends HomeAdapter1 {

    public UserWeiboAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }
}
