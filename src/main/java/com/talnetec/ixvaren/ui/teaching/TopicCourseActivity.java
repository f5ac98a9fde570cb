/*
 * Shows a course list whose header title comes from a TColumn passed as JSON in the Intent, with
 * the list view backed by an adapter over an initially empty list.
 */
package com.talnetec.ixvaren.ui.teaching;

import android.os.Bundle;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.model.TColumn;
import com.talnetec.ixvaren.ui.teaching.view.MoreCourseListView;
import com.talnetec.ixvaren.ui.teaching.view.SearchCourseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicCourseActivity extends BaseHeaderActivity {

	private MoreCourseListView lvCourse;
	private List<BaseModel> courseList;
	private SearchCourseAdapter courseAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_course);
		
		init();
	}
	
	private void init() {
		String keyJson = getIntent().getStringExtra("tcolumn_json");
		// The "tcolumn_json" extra is parsed with Gson into a TColumn, and only its title is used
		// here.
		TColumn tcolumn = new GsonBuilder().create().fromJson(keyJson, TColumn.class);
		tvHeaderCenter.setText(tcolumn.getTitle());
		// courseList starts empty and the adapter keeps this same list, so nothing in this class
		// fills it.
		courseList = new ArrayList<BaseModel>();
		lvCourse = (MoreCourseListView)findViewById(R.id.lv_course);
		courseAdapter = new SearchCourseAdapter(courseList, this);
		lvCourse.setAdapter(courseAdapter);
	}
}
