/*
 * Immutable pairing of a teacher id with the fragment class of one tab. It stores a Class object,
 * not a fragment instance.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.ui.teaching.teacher.BaseTeacherTabFragment;

/**
 * 教师空间的一个标签页：教师id和该页的Fragment类
 */
public class TeacherTab {
    private long teacherId;
    private Class<? extends BaseTeacherTabFragment> fragmentClass;

    public TeacherTab(long teacherId, Class<? extends BaseTeacherTabFragment> fragmentClass) {
        this.teacherId = teacherId;
        this.fragmentClass = fragmentClass;
    }

    public Class<? extends BaseTeacherTabFragment> getFragmentClass() {
        return fragmentClass;
    }
}
