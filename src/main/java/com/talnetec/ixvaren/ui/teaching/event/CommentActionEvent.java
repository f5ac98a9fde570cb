/*
 * Carries an action, the course id as a String, and the comment. TabFragmentComment compares the
 * id with its own course and prepends the comment without reading the action.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TComment;

/**
 * 课程的评论有变化
 */
public class CommentActionEvent {
    private CommonAction action;
    private String courseId;
    private TComment comment;

    public CommentActionEvent(CommonAction action, String courseId, TComment comment) {
        this.action = action;
        this.courseId = courseId;
        this.comment = comment;
    }

    public String getCourseId() {
        return courseId;
    }

    public TComment getComment() {
        return comment;
    }
}
