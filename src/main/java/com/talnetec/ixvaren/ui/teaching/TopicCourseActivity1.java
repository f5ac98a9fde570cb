/*
 * Shows a course list titled by the "recomend_column_name" extra, handing the "key" extra to the
 * list view, which sits over an adapter with an initially empty list.
 */
package com.talnetec.ixvaren.ui.teaching;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.view.MoreCourseListView;
import com.talnetec.ixvaren.ui.teaching.view.SearchCourseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicCourseActivity1 extends BaseHeaderActivity {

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
		Intent intent = getIntent();
		String key = intent.getStringExtra("key");
		String recomend_column_name = intent.getStringExtra("recomend_column_name");
		// tvHeaderCenter is inherited from BaseHeaderActivity and gets the column name exactly as
		// passed.
		tvHeaderCenter.setText(recomend_column_name);
		courseList = new ArrayList<BaseModel>();
		lvCourse = (MoreCourseListView)findViewById(R.id.lv_course);
		// Unlike TopicCourseActivity, this version gives the list view a key, and it is set before
		// the adapter is attached.
		lvCourse.setKey(key);
		courseAdapter = new SearchCourseAdapter(courseList, this);
		lvCourse.setAdapter(courseAdapter);
	}
}
