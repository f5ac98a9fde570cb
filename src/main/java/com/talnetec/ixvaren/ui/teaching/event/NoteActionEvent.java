/*
 * Carries an action, a String course id and the note. TabFragmentNote ignores other courses, then
 * replaces an equal note or prepends a new one.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TNote;

/**
 * 课程的笔记有变化
 */
public class NoteActionEvent {
    private CommonAction action;
    private String courseId;
    private TNote note;

    public NoteActionEvent(CommonAction action, String courseId, TNote note) {
        this.action = action;
        this.courseId = courseId;
        this.note = note;
    }

    public CommonAction getAction() {
        return action;
    }

    public String getCourseId() {
        return courseId;
    }

    public TNote getNote() {
        return note;
    }
}
