/*
 * Supplies one page per space: a TeacherSpaceFragment for teacher spaces and a CourseSpaceFragment
 * for all others. The page title is the space's display name.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talnetec.ixvaren.ui.teaching.course.CourseSpaceFragment;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;
import com.talnetec.ixvaren.ui.teaching.teacher.TeacherSpaceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学页的空间：教师空间显示 TeacherSpaceFragment，其余显示 CourseSpaceFragment。
 * 持有列表的副本：编辑空间时改动的列表在换上新的 adapter 之后才显示
 */
public class TeachingSpacePagerAdapter extends FragmentStatePagerAdapter {
    private List<TSpace1> spaceList;

    public TeachingSpacePagerAdapter(FragmentManager fm, List<TSpace1> spaceList) {
        super(fm);
        // Because of the copy, later edits to the caller's list do not change page count or order
        // here.
        this.spaceList = new ArrayList<TSpace1>(spaceList);
    }

    @Override
    public Fragment getItem(int position) {
        TSpace1 space = spaceList.get(position);
        Bundle args = new Bundle();
        Fragment fragment;
        if (TSpace1.TYPE_TEACHER.equals(space.getType())) {
            fragment = new TeacherSpaceFragment();
            // Teacher spaces carry the teacher id as text; it must parse as a long, or
            // Long.parseLong throws NumberFormatException.
            args.putLong("tteacher_id", Long.parseLong(space.getRelbevanceId()));
        } else {
            fragment = new CourseSpaceFragment();
            // Other spaces pass the whole space object as a Serializable argument.
            args.putSerializable("tspace", space);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return spaceList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return spaceList.get(position).getDisplayName();
    }
}
