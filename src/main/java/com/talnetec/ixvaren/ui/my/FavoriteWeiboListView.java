/*
 * Reuses UserWeiboListView for the current user's favorite weibos. A refresh calls
 * WeiboBiz.retrieveFavoriteWeibos with 0, and loading at the footer calls it with lastWeiboId()
 * from the list already loaded, so each request continues from the last entry shown.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 当前用户收藏的微博，新的在前，滚到底部加载更早的
 */
public class FavoriteWeiboListView extends UserWeiboListView {

    public FavoriteWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return WeiboBiz.retrieveFavoriteWeibos(0);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return WeiboBiz.retrieveFavoriteWeibos(lastWeiboId());
    }
}
