/*
 * Pairs an add or update action and a course id with the changed question. Only the question has a
 * getter, so subscribers can read just that.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TProblem;

/**
 * 问题的回答有变化，带着更新后的问题
 */
public class AnswerActionEvent {
    private CommonAction action;
    private String courseId;
    private TProblem question;

    public AnswerActionEvent(CommonAction action, String courseId, TProblem question) {
        this.action = action;
        this.courseId = courseId;
        this.question = question;
    }

    public TProblem getQuestion() {
        return question;
    }
}
