/*
 * Event that carries the view that was touched; NewsfeedCommentListView posts it with itself as
 * the view.
 */
package com.talnetec.ixvaren.ui.newsfeed.event;

import android.view.View;

/**
 * 触摸了评论列表：评论输入框失去焦点，收起软键盘
 */
public class LoseFocusEvent {
    private View view;

    public LoseFocusEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
