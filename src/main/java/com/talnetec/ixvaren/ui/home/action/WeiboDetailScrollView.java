/*
 * Extends ScrollView so a screen can react to vertical scrolling and to reaching the bottom of the
 * content. One listener of each kind can be set, and setting another replaces it.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class WeiboDetailScrollView extends ScrollView {
    private OnScrollingListener onScrollingListener;
    private onScrolledToBottomListener onScrolledToBottomListener;

    public WeiboDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Purely horizontal changes are not reported to the scrolling listener.
        if (t != oldt) {
            if (onScrollingListener != null) {
                if (onScrollingListener != null) {
                    onScrollingListener.onScrolling(l, t, oldl, oldt);
                }
            }
        }
        // 触底
        if ((t + getHeight()) >= computeVerticalScrollRange()) {
            if (onScrolledToBottomListener != null) {
                onScrolledToBottomListener.onScrolledToBottom();
            }
        }
    }

    public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
        this.onScrollingListener = onScrollingListener;
    }

    public void setOnScrolledToBottomListener(onScrolledToBottomListener onScrolledToBottomListener) {
        this.onScrolledToBottomListener = onScrolledToBottomListener;
    }

    public interface OnScrollingListener {
        void onScrolling(int x, int y, int oldx, int oldy);
    }

    public interface onScrolledToBottomListener {
        void onScrolledToBottom();
    }
}
