/*
 * Fetches elective data from the EduElective module and maps the JSON with one shared Gson.
 * Results come back as List<BaseModel>, so they can be returned straight from a BaseListView load.
 * The calls follow one another: an outline supplies the category code for the term list, a term
 * plus that code select the course list, and choosing needs only the course id.
 */
package com.talnetec.ixvaren.ui.home.app.education.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveCourse;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveOutLine;

import java.util.List;

/**
 * 选修课：选课计划（课程类别）、计划的学期、学期的课程和选课
 */
public class ElectiveBiz extends BaseEducationBiz {

    private static final String MODULE_NAME = "EduElective";
    private static final Gson GSON = new Gson();

    /**
     * 当前用户可参加的选课计划
     */
    public static List<BaseModel> getOutLineList() throws BizFailure, ZYException {
        // The TypeToken's element type decides which class Gson builds for each item, here
        // ElectiveOutLine.
        return GSON.fromJson(get(MODULE_NAME, "outline_list"), new TypeToken<List<ElectiveOutLine>>() {
        }.getType());
    }

    /**
     * 某类别选课计划的各学期
     */
    public static List<BaseModel> getTermList(String courseCategoryCode) throws BizFailure, ZYException {
        // Terms are built as ElectiveOutLine too, so the term adapter can read the period name
        // from the same type.
        return GSON.fromJson(get(MODULE_NAME, "term_list", "category_code", courseCategoryCode),
                new TypeToken<List<ElectiveOutLine>>() {
                }.getType());
    }

    /**
     * 某学期某类别的全部选修课，含当前用户已选的（isConfirmed）
     */
    public static List<BaseModel> getCourseList(String courseCategoryCode, String periodId)
            throws BizFailure, ZYException {
        // Items are built as ElectiveCourse, the type ChooseCourseAdapter casts each row back to.
        return GSON.fromJson(get(MODULE_NAME, "course_list", "category_code", courseCategoryCode,
                "period_id", periodId), new TypeToken<List<ElectiveCourse>>() {
        }.getType());
    }

    /**
     * 选一门课
     */
    public static void chooseCourse(long courseId) throws BizFailure, ZYException {
        get(MODULE_NAME, "choose", "course_id", courseId);
    }
}
