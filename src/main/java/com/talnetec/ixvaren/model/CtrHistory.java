/*
 * Record of a call entry, mapped from JSON by Gson, holding a call type, a call time and a course
 * id, plus a courseType field with no JSON mapping. Its time setter normalizes through
 * DatetimeUtil, and equality rests on the call time alone.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

public class CtrHistory extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("call_type")
    private int ctrType;
    @SerializedName("call_time")
    private long ctrTime;
    @SerializedName("course_id")
    private String courseId;
    private int courseType;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getCtrTime() {
        return ctrTime;
    }

    public void setCtrTime(long ctrTime) {
        // Stored after DatetimeUtil.processTimeToPhpTime, so the getter can differ from the
        // argument.
        this.ctrTime = DatetimeUtil.processTimeToPhpTime(ctrTime);
    }

    public int getCtrType() {
        return ctrType;
    }

    public void setCtrType(int ctrType) {
        this.ctrType = ctrType;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CtrHistory) {
            CtrHistory that = (CtrHistory) o;
            // Only the time is compared, so two entries with the same time but different types or
            // courses are equal.
            if (that.ctrTime == ctrTime) {
                return true;
            }
        }

        return false;
    }
}
