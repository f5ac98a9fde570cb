/*
 * Reuses the whole timetable screen and changes only two hooks: isOther returns true, and courses
 * come from TimeTableBiz.getOtherCourses.
 */
package com.talnetec.ixvaren.ui.home.app.timetable;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.ui.home.app.timetable.biz.TimeTableBiz;
import com.talnetec.ixvaren.ui.home.app.timetable.model.Course;

import java.util.List;

/**
 * 他人的课表：extra "staff_code"（教师工号）或 "student_code"（学生学号）。课程和教师不可点。
 */
public class OtherTimeTableActivity extends TimeTableActivity {

    @Override
    protected boolean isOther() {
        return true;
    }

    @Override
    protected List<Course> loadCourses(String yearTerm) throws BizFailure, ZYException {
        // Both extras are read and passed on; a missing one is null.
        return TimeTableBiz.getOtherCourses(getIntent().getStringExtra("staff_code"),
                getIntent().getStringExtra("student_code"), yearTerm);
    }
}
