/*
 * Adds to ZYAdapter a weibo field that subclasses read directly. It stays null until setWeibo is
 * called, so subclasses that need it must be given one first.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;

import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;

import java.util.List;

/**
 * 微博详情中转发、评论、赞列表的适配器基类，持有所在的微博
 */
public abstract class WeiboActionContentAdapter extends ZYAdapter {
    protected Weibo weibo;

    public WeiboActionContentAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
    }
}
