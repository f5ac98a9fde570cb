/*
 * Carries the long course id whose local messages were cleared; it matches TCourse's numeric id.
 */
package com.talnetec.ixvaren.ui.teaching.event;

/**
 * 清空了某个课程的本地消息
 */
public class OnClearedTCourseMessageEvent {
    private long courseId;

    public OnClearedTCourseMessageEvent(long courseId) {
        this.courseId = courseId;
    }

    public long getCourseId() {
        return courseId;
    }
}
