/*
 * Carries a course message group and, optionally, one of its messages. PublishTCourseMessageHelper
 * posts it with the course and the message being sent. The onlyResetUnReadCount flag is false
 * unless the chaining setter is called.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;

/**
 * 课程会话组或其中一条消息新增或更新了
 */
public class InsertOrUpdateTcourseOrTCourseMsgEvent {
    private TCourse course;
    private TCourseMessage courseMessage;
    private boolean onlyResetUnReadCount;

    public InsertOrUpdateTcourseOrTCourseMsgEvent(TCourse course, TCourseMessage courseMessage) {
        this.course = course;
        this.courseMessage = courseMessage;
    }

    public TCourse getCourse() {
        return course;
    }

    public TCourseMessage getCourseMessage() {
        return courseMessage;
    }

    public boolean isOnlyResetUnReadCount() {
        return onlyResetUnReadCount;
    }

    /**
     * Returns this, so the flag can be set in the same expression that builds the event before it
     * is posted.
     */
    public InsertOrUpdateTcourseOrTCourseMsgEvent setOnlyResetUnReadCount(boolean onlyResetUnReadCount) {
        this.onlyResetUnReadCount = onlyResetUnReadCount;
        return this;
    }
}
