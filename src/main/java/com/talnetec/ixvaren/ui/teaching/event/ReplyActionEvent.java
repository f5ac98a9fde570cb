/*
 * Carries an action, a String course id and the answer as it stands after its replies changed.
 * TAnswer compares by id, so a list holding the old answer can locate it with indexOf.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TAnswer;

/**
 * 回答的回复有变化，带着更新后的回答
 */
public class ReplyActionEvent {
    private CommonAction action;
    private String courseId;
    private TAnswer answer;

    public ReplyActionEvent(CommonAction action, String courseId, TAnswer answer) {
        this.action = action;
        this.courseId = courseId;
        this.answer = answer;
    }

    public String getCourseId() {
        return courseId;
    }

    public TAnswer getAnswer() {
        return answer;
    }
}
