/*
 * Vertical LinearLayout with a LoadingLayout header above a refreshable view that the subclass
 * creates and that fills the remaining height. onInterceptTouchEvent decides whether a downward
 * drag at the top of the content should be taken from the child. onTouchEvent then turns that drag
 * into header height and state through onPull. On release, onRelease either starts refreshing or
 * collapses the header. The header's state alone decides isRefreshing.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;

/**
 * 下拉刷新: 上面是 LoadingLayout 头部, 下面是可刷新的View。内容在顶部时下拉, 头部随之展开;
 * 拉过头部的悬停高度后松开即开始刷新, 调用 onPullDownToRefresh, 刷新完成后调用 onRefreshComplete 收起头部。
 * 布局中写在本View里的子View会放进可刷新的View。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** 头部展开高度与手指移动距离之比 */
    private static final float FRICTION = 0.5f;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean scrollingWhileRefreshingEnabled;

    /**
     * Minimum movement in pixels before a move counts as a drag, taken from the platform
     * configuration.
     */
    private int touchSlop;
    private float initialY;
    private boolean isBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context);
        // super.addView skips this class's override, which would redirect into refreshableView;
        // that field is still null here, so the override would throw.
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 makes the refreshable view take all the space left below the
        // header.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的View是否已在顶部, 可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    protected T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added to this layout, including those inflated from XML, go into the
        // refreshable view instead.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return headerLayout;
    }

    /**
     * 为false时刷新期间不能滚动内容
     */
    public void setScrollingWhileRefreshingEnabled(boolean scrollingWhileRefreshingEnabled) {
        this.scrollingWhileRefreshingEnabled = scrollingWhileRefreshingEnabled;
    }

    public boolean isRefreshing() {
        return headerLayout.getState() == State.REFRESHING;
    }

    /**
     * 展开头部并开始下拉刷新, 就像用户下拉后松开一样; 已在刷新时不做任何事
     */
    public void setRefreshingFromStart() {
        if (!isRefreshing()) {
            startRefreshing();
        }
    }

    /**
     * 刷新完成, 收起头部
     */
    public void onRefreshComplete() {
        headerLayout.setVisiableHeight(0);
        headerLayout.setState(State.NORMAL);
    }

    private void startRefreshing() {
        // The listener is called last, after the header is at the suspend height in REFRESHING, so
        // a listener that completes at once still ends with the header collapsed.
        headerLayout.setVisiableHeight(headerLayout.getHeaderViewSuspendHeight());
        headerLayout.setState(State.REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled this returns true, so the child receives nothing and
        // onTouchEvent swallows the events. When scrolling is enabled both methods return false,
        // so the content scrolls and no new pull can start.
        if (isRefreshing()) {
            return !scrollingWhileRefreshingEnabled;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 只拦截在顶部时向下超过 touchSlop 的拉动, 其他的交给内容滚动
                if (!isBeingDragged && ev.getY() - initialY > touchSlop && isReadyForPullStart()) {
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Once this is true, the rest of the gesture is delivered to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshing()) {
            return !scrollingWhileRefreshingEnabled;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 内容没有接收按下事件时(如内容为空), 由这里接收后续事件
                initialY = ev.getY();
                // Claims the gesture only when the content is at the top, because only then can a
                // pull follow.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && ev.getY() - initialY > touchSlop && isReadyForPullStart()) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    // Distance is measured from the down point, so the slop already travelled
                    // counts toward the header height.
                    onPull(ev.getY() - initialY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    onRelease();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 头部展开到手指移动距离的一半, 达到悬停高度时进入 READY
     */
    private void onPull(float distance) {
        // Example: a 250 px pull gives a 125 px header; moving back above the down point clamps
        // the height to 0.
        int height = Math.round(Math.max(0, distance) * FRICTION);
        headerLayout.setVisiableHeight(height);
        headerLayout.onPull(height);
        // Moving back below the suspend height returns the state to NORMAL, so a release then
        // collapses the header instead of refreshing.
        headerLayout.setState(height >= headerLayout.getHeaderViewSuspendHeight() ? State.READY : State.NORMAL);
    }

    /**
     * 松开时 READY 则开始刷新, 否则收起头部
     */
    private void onRelease() {
        if (headerLayout.getState() == State.READY) {
            startRefreshing();
        } else {
            onRefreshComplete();
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
