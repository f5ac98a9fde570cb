/*
 * Horizontal scroll view that tracks the last raw touch X and scroll offset, but only while its
 * content is wider than the view. Every touch event still reaches HorizontalScrollView, so
 * scrolling itself is unchanged.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class BetterHorizontalScrollView extends HorizontalScrollView {
    private float lastIndex = -1;
    private int lastScrollX = -1;

    public BetterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the content fits, no tracking fields are touched.
        if (!canScroll()) {
            return super.dispatchTouchEvent(ev);
        }
        int scrollX = getScrollX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                // Stores the scroll offset read at the start of this dispatch, that is before the
                // superclass applies this move.
                lastScrollX = scrollX;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Raw screen X, so it does not shift when the content scrolls under the finger.
        lastIndex = ev.getRawX();
        return super.dispatchTouchEvent(ev);
    }

    private boolean canScroll() {
        boolean canScroll = false;
        View childView = getChildAt(0);
        if (childView != null) {
            int childWidth = childView.getWidth();
            // Scrollable only if the child plus horizontal padding exceeds the view width. For
            // example, width 300, child 280 and padding 10 + 10 gives 300 < 300, which is false.
            // With no child it also returns false.
            canScroll = getWidth() < childWidth + getPaddingLeft()
                    + getPaddingRight();
        }
        return canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
