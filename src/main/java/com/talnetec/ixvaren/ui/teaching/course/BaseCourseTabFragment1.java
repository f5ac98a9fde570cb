/*
 * Same tab-fragment scaffolding as BaseCourseTabFragment, but it holds only a TCourse1 as course
 * data. Subclasses provide the layout id and can opt into EventBus registration, which is paired
 * between onCreate and onDestroy. setCourse seeds the course before the fragment is shown, and
 * updateCourseData replaces it and calls onUpdateCourseData.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talnetec.ixvaren.ui.teaching.model.TCourse1;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCourseTabFragment1 extends Fragment {
	protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";
	
	protected View baseView;
	protected RadioGroup rpTabs;
	
	protected TCourse1 tCourse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (needRegisterEventBus())
			EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A null parent discards the XML root's layout params, so MATCH_PARENT is applied
		// explicitly below.
		baseView = inflater.inflate(getContentViewID(), null);
		
		
		baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return baseView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Unregisters only when onCreate registered, which holds while needRegisterEventBus gives
		// the same answer both times.
		if (needRegisterEventBus())
			EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	
	/**
	 * Must run after the view exists; otherwise both baseView and getView are null.
	 */
	protected View findViewById(int id) {
		if (baseView == null) 
			baseView = getView();
		return baseView.findViewById(id);
	}
	
	protected abstract int getContentViewID();
	
	protected boolean needRegisterEventBus() { return false; }
	

	
	public void setCourse(TCourse1 course) {
		this.tCourse = course;
	}
	
	
	/**
	 * The course is stored before the hook, so onUpdateCourseData sees the new course.
	 */
	public void updateCourseData(TCourse1 course) {
		this.tCourse = course;
		onUpdateCourseData();
	}
	

	
	public void setRpTabs(RadioGroup rpTabs) {
		this.rpTabs = rpTabs;
	}
	
	protected abstract void onUpdateCourseData();
}
