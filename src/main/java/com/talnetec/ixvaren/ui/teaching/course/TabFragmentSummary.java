/*
 * Shows the course summary and its student count from tCourse, both when the fragment is created
 * and on every onUpdateCourseData call.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

/**
 * 课程空间的简介页
 */
public class TabFragmentSummary extends BaseCourseTabFragment1 {

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_summary;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reuses the update path, so the first display and later refreshes fill the views the same
        // way.
        onUpdateCourseData();
    }

    @Override
    protected void onUpdateCourseData() {
        ((TextView) findViewById(R.id.tv_summary)).setText(tCourse.getCourseSummary());
        ((TextView) findViewById(R.id.tv_student_num)).setText(
                getString(R.string.course_student_num, tCourse.getStudentNum()));
    }
}
