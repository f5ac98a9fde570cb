/*
 * The same pairing with a String course id and a BaseCourseTabFragment1 subclass, such as
 * TabFragmentNote or TabFragmentSummary.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.ui.teaching.course.BaseCourseTabFragment1;

/**
 * 课程空间的一个标签页：课程id和该页的Fragment类
 */
public class CourseTab1 {
    private String courseId;
    private Class<? extends BaseCourseTabFragment1> fragmentClass;

    public CourseTab1(String courseId, Class<? extends BaseCourseTabFragment1> fragmentClass) {
        this.courseId = courseId;
        this.fragmentClass = fragmentClass;
    }

    public Class<? extends BaseCourseTabFragment1> getFragmentClass() {
        return fragmentClass;
    }
}
