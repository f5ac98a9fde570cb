/*
 * Pages through one channel's articles for BaseListView. It keeps the last loaded page number, so
 * a refresh restarts at page 1 and each footer load asks for page + 1. setChannelId has to be
 * called before the first load, because until then channelId is 0.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.newsfeed.biz.NewsfeedBiz1;

import java.util.List;

/**
 * 一个频道的文章，按页加载
 */
public class NewsfeedListView extends BaseListView {

    private int channelId;
    private int page = 1;

    public NewsfeedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<? extends BaseModel> result = NewsfeedBiz1.getArticles(channelId, 1, getPageCount());
        page = 1;
        return result;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        List<? extends BaseModel> result = NewsfeedBiz1.getArticles(channelId, page + 1, getPageCount());
        // page moves only after getArticles returns, so a request that throws is repeated for the
        // same page next time.
        page++;
        return result;
    }
}
