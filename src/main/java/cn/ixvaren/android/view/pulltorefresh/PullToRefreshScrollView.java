/*
 * Uses a plain ScrollView as the refreshable view. A pull may start only when its scrollY is 0,
 * which means the content is scrolled fully to the top. Layout children reach the ScrollView
 * through the base class's addView.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 内容为 ScrollView 的下拉刷新, 布局中的子View即 ScrollView 的内容(只能有一个)
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}
