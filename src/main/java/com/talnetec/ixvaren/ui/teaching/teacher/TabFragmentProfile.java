/*
 * Profile tab of a teacher's space. It shows the college and one row per course, taken from the
 * teacher and courses fields it inherits.
 */
package com.talnetec.ixvaren.ui.teaching.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;

/**
 * 教师空间的简介页：所在院系和所教的课程
 */
public class TabFragmentProfile extends BaseTeacherTabFragment {

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_profile;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system rebuilds with its empty constructor has no teacher or courses.
        if (teacher != null) {
            onUpdateCourseData();
        }
    }

    /**
     * Rebuilds the list from scratch on each call. Removing the old rows first keeps repeated
     * updates from duplicating courses.
     */
    @Override
    protected void onUpdateCourseData() {
        ((TextView) findViewById(R.id.tv_teacher_college)).setText(teacher.getCollege());
        LinearLayout llCourses = (LinearLayout) findViewById(R.id.ll_courses);
        llCourses.removeAllViews();
        for (TCourse course : courses) {
            // Each row reuses the teaching column layout and only gets the course title as its
            // name. The rows get no click handling.
            View item = View.inflate(getActivity(), R.layout.item_teaching_column, null);
            ((TextView) item.findViewById(R.id.tv_name)).setText(course.getTitle());
            llCourses.addView(item);
        }
    }
}
