/*
 * Base for the weibo action lists: it holds the weibo that subclasses load for and shows a
 * placeholder footer when a refresh leaves no rows.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 微博详情中的转发、评论、赞列表。放在 WeiboDetailScrollView 中，全部展开不自己滚动，
 * 不下拉刷新（滚到底部时由界面加载下一页）；列表为空时显示提示。
 */
public abstract class XXListView extends BaseListView {
    protected Weibo weibo;
    private WeiboDetailEmptyView emptyView;

    public XXListView(Context context, AttributeSet attrs, int emptyTextRes, int emptyImageRes) {
        super(context, attrs);
        setPullRefreshEnable(false);
        emptyView = new WeiboDetailEmptyView(context, emptyTextRes, emptyImageRes);
        // The footer is added with null data and not selectable, so taps on the placeholder do
        // nothing.
        addFooterView(emptyView, null, false);
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> dataList, int actionType) {
        super.onRefreshSucceed(dataList, actionType);
        // Checked after every successful refresh, so the placeholder hides as soon as any row
        // exists.
        emptyView.setVisibility(listData.isEmpty() ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge height lets the list measure every row and report its full height.
        // The value is shifted right by 2 because a MeasureSpec keeps its mode in the top two
        // bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
