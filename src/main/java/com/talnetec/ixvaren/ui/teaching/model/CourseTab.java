/*
 * Pairs a numeric course id with the tab fragment class to show. Only the class has a getter, so
 * the id is stored but never read through this type.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.ui.teaching.course.BaseCourseTabFragment;

/**
 * 课程详情的一个标签页：课程id和该页的Fragment类
 */
public class CourseTab {
    private long courseId;
    private Class<? extends BaseCourseTabFragment> fragmentClass;

    public CourseTab(long courseId, Class<? extends BaseCourseTabFragment> fragmentClass) {
        this.courseId = courseId;
        this.fragmentClass = fragmentClass;
    }

    public Class<? extends BaseCourseTabFragment> getFragmentClass() {
        return fragmentClass;
    }
}
