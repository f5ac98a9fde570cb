/*
 * Carries the comment that was published, edited or deleted to whoever subscribes to this event.
 */
package com.talnetec.ixvaren.ui.home.event;

import com.talnetec.ixvaren.model.Comment;

/**
 * 一条评论被发布、修改或删除（HasDel）
 */
public class InsertOrUpdateCommentEvent {
    private Comment comment;

    public InsertOrUpdateCommentEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
