/*
 * Abstract base for the fragments shown as tabs of a course detail page. Each subclass supplies a
 * layout id, which onCreateView inflates as the fragment's root view and stretches to fill its
 * parent. A subclass can also opt into EventBus, which is registered in onCreate and unregistered
 * in onDestroy. The host passes course data in through the setters before the fragment is added.
 * Later it calls updateCourseData, which stores the new data and then calls the subclass hook
 * onUpdateCourseData.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TCourseResult;
import com.talnetec.ixvaren.ui.teaching.model.TLessonsResult;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCourseTabFragment extends Fragment {
	protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";
	
	/**
	 * Root view created in onCreateView and reused by findViewById for lookups.
	 */
	protected View baseView;
	/**
	 * Tab group owned by the host activity; stays null until setRpTabs is called.
	 */
	protected RadioGroup rpTabs;
	
	protected TCourseResult courseResult;
	protected TCourse1 tCourse;
	protected TLessonsResult lessonData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// needRegisterEventBus must return the same value here and in onDestroy, or register and
		// unregister will not pair up.
		if (needRegisterEventBus())
			EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating with a null parent drops the layout params of the XML root, so full-size
		// params are set explicitly below.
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
		if (needRegisterEventBus())
			EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	
	/**
	 * Only works once a view exists: if baseView is null it falls back to getView, which is null
	 * before onCreateView.
	 */
	protected View findViewById(int id) {
		if (baseView == null) 
			baseView = getView();
		return baseView.findViewById(id);
	}
	
	protected abstract int getContentViewID();
	
	/**
	 * Defaults to no EventBus; subclasses that handle events override it to return true.
	 */
	protected boolean needRegisterEventBus() { return false; }
	
	public void setCourseResult(TCourseResult courseResult) {
		this.courseResult = courseResult;
	}
	
	public void setCourse(TCourse1 course) {
		this.tCourse = course;
	}

	public void setLessonData(TLessonsResult lessonData) {
		this.lessonData = lessonData;
	}

	/**
	 * This overload keeps the current tCourse. The fields are assigned before the hook runs, so
	 * the subclass reads the new values.
	 */
	public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonData) {
		this.courseResult = courseResult;
		this.lessonData = lessonData;
		onUpdateCourseData();
	}
	
	public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonData, TCourse1 course) {
		this.courseResult = courseResult;
		this.lessonData = lessonData;
		this.tCourse = course;
		onUpdateCourseData();
	}
	
	public void setRpTabs(RadioGroup rpTabs) {
		this.rpTabs = rpTabs;
	}
	
	/**
	 * Called synchronously by both updateCourseData overloads, after the fields have been
	 * replaced.
	 */
	protected abstract void onUpdateCourseData();
}
