/*
 * Lists the course's lessons through LessonAdapter1, built in onActivityCreated from tCourse's
 * lesson list. onUpdateCourseData hands the refreshed course to the adapter and redraws.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;
import android.widget.ListView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.view.LessonAdapter1;

/**
 * 课程空间的课件页：章、节、课件的目录，点课件开始学习
 */
public class TabFragmentLesson1 extends BaseCourseTabFragment1 {
    private LessonAdapter1 adapter;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_lesson;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lvLesson = (ListView) findViewById(R.id.lv_lesson);
        // The adapter receives both the lesson list and the course, so rows can use course state
        // as well as lesson data.
        adapter = new LessonAdapter1(tCourse.getLessonList(), getActivity());
        adapter.setCourse(tCourse);
        lvLesson.setAdapter(adapter);
    }

    @Override
    protected void onUpdateCourseData() {
        // Must run after onActivityCreated, because that is where the adapter is created.
        adapter.setCourse(tCourse);
        adapter.notifyDataSetChanged();
    }
}
