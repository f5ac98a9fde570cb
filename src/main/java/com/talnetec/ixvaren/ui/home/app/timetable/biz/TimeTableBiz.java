/*
 * Fetches the term calendar and course lists from the education server's EduTimetable module
 * through BaseEducationBiz.get and parses the JSON with Gson.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.ui.home.app.education.biz.BaseEducationBiz;
import com.talnetec.ixvaren.ui.home.app.timetable.model.Course;
import com.talnetec.ixvaren.ui.home.app.timetable.model.SchoolCalendar;

import java.util.List;

/**
 * 教务服务器上的校历和课表
 */
public class TimeTableBiz extends BaseEducationBiz {

    private static final String MODULE_NAME = "EduTimetable";
    private static final Gson COURSE_GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * 当前学年学期的校历
     */
    public static SchoolCalendar getSchoolCalendar() throws BizFailure, ZYException {
        // The calendar uses a plain Gson, so all of its fields are read whether or not they carry
        // @Expose.
        return new Gson().fromJson(get(MODULE_NAME, "calendar"), SchoolCalendar.class);
    }

    /**
     * 当前用户在某学年学期的课
     */
    public static List<Course> getMyCourses(String yearTerm) throws BizFailure, ZYException {
        // The TypeToken keeps the List<Course> element type, which Gson would otherwise lose to
        // erasure.
        return COURSE_GSON.fromJson(get(MODULE_NAME, "my_courses", "year_term", yearTerm),
                new TypeToken<List<Course>>() {
                }.getType());
    }

    /**
     * 某位教师（工号）或学生（学号）在某学年学期的课
     */
    public static List<Course> getOtherCourses(String staffCode, String studentCode, String yearTerm)
            throws BizFailure, ZYException {
        // Both codes go to get as parameters, together with the year-term.
        return COURSE_GSON.fromJson(get(MODULE_NAME, "other_courses", "staff_code", staffCode,
                "student_code", studentCode, "year_term", yearTerm), new TypeToken<List<Course>>() {
        }.getType());
    }
}
