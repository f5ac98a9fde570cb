/*
 * Holds one elective course that Gson reads from server JSON, with snake_case keys mapped through
 * SerializedName. Credits and the registration count stay as text for display, and the two *Value
 * getters turn them into floats for comparison.
 */
package com.talnetec.ixvaren.ui.home.app.education.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

/**
 * 一门选修课。学分、已选人数按服务器给的文字显示，排序时按数值比较（不是数字时为 0）。
 */
public class ElectiveCourse extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    @SerializedName("teacher_name")
    private String teacherName;
    private String credits;
    @SerializedName("reg_stu_count")
    private String regStuCount;
    @SerializedName("limit_count")
    private int limitCount;
    @SerializedName("is_confirmed")
    private boolean confirmed;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getCredits() {
        return credits;
    }

    /**
     * For example, credits "2.5" gives 2.5f and "abc" gives 0.
     */
    public float getCreditsValue() {
        return toFloat(credits);
    }

    public String getRegStuCount() {
        return regStuCount;
    }

    public float getRegStuCountValue() {
        return toFloat(regStuCount);
    }

    public int getLimitCount() {
        return limitCount;
    }

    /**
     * 当前用户已选这门课
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Every exception is caught, so a null value (Float.parseFloat throws NullPointerException)
     * and a non-numeric value both give 0.
     */
    private static float toFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
