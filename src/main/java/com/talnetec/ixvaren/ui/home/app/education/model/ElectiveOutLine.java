/*
 * Plain value object for an elective-selection plan that Gson reads from JSON. Each field is
 * mapped from a snake_case key and is exposed only through a getter.
 */
package com.talnetec.ixvaren.ui.home.app.education.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

/**
 * 选课计划：一个课程类别（courseCategoryCode）在一个学期（periodId）的选课。
 * 计划列表中的项还没有学期，学期列表中的项两者都有。
 */
public class ElectiveOutLine extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("category_code")
    private String courseCategoryCode;
    @SerializedName("category_name")
    private String courseCategoryName;
    /**
     * periodId is a primitive long, so an item whose JSON lacks period_id reads as 0, not null.
     */
    @SerializedName("period_id")
    private long periodId;
    @SerializedName("period_name")
    private String periodName;
    /**
     * Start and end times keep the server's text as is; nothing here parses them.
     */
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;

    public String getCourseCategoryCode() {
        return courseCategoryCode;
    }

    public String getCourseCategoryName() {
        return courseCategoryName;
    }

    public long getPeriodId() {
        return periodId;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
