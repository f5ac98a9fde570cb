/*
 * Event that carries the Comment that was tapped, for whichever EventBus subscriber handles it.
 */
package com.talnetec.ixvaren.ui.newsfeed.event;

import com.talnetec.ixvaren.model.Comment;

/**
 * 点击了评论列表中的一条评论：评论输入框获取焦点
 */
public class ObtainFocusEvent {
    private Comment comment;

    public ObtainFocusEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
