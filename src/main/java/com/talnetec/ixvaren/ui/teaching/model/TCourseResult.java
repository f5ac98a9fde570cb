/*
 * Course detail response that pairs the course with the current user's join flag.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课程详情：课程及当前用户是否参加了该课程
 */
public class TCourseResult extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private TCourse course;
    @SerializedName("is_study")
    private int isStudy;

    public TCourse getCourse() {
        return course;
    }

    public boolean hasJoined() {
        // Only the value 1 counts as joined. A 0, any other number, or a missing is_study field
        // (left at 0) reads as not joined.
        return isStudy == 1;
    }
}
