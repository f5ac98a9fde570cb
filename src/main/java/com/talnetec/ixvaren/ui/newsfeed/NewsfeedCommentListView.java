/*
 * Loads one article's comments page by page for BaseListView. It keeps the last loaded page number
 * in page, so a refresh restarts at page 1 and each footer load asks for the next page. The
 * article id is read from the hosting Activity's intent on every request. A touch-down anywhere on
 * the list posts LoseFocusEvent on the default EventBus before normal touch handling goes on.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.ixvaren.ui.newsfeed.event.LoseFocusEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 一篇资讯的评论，按页加载。资讯id取自所在界面 Intent 的 "newsfeed_id"。
 * 按下列表时评论输入框失去焦点
 */
public class NewsfeedCommentListView extends BaseListView {

    /**
     * The last page loaded. It changes only after a request returns, so a load that throws leaves
     * it as it was.
     */
    private int page = 1;

    public NewsfeedCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an Activity or this cast throws. With no "newsfeed_id" extra, the
     * request is sent with -1.
     */
    private long getArticleId() {
        return ((Activity) getContext()).getIntent().getLongExtra("newsfeed_id", -1);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<BaseModel> result = NewsfeedBiz1.getComments(getArticleId(), 1, getPageCount());
        page = 1;
        return result;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // With page at 3 this asks for page 4 and only then sets page to 4. If getComments throws,
        // page stays 3 and the next footer load asks for page 4 again.
        List<BaseModel> result = NewsfeedBiz1.getComments(getArticleId(), page + 1, getPageCount());
        page++;
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new LoseFocusEvent(this));
        }
        // The super call alone decides interception, so posting the event never takes the touch
        // away from list items.
        return super.onInterceptTouchEvent(ev);
    }
}
