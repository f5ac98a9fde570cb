package com.talnetec.ixvaren.ui.teaching;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.teaching.view.SearchCourseAdapter;
import com.talnetec.ixvaren.ui.teaching.view.SearchCourseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Course search screen opened from the teaching tab header. No keyword is given to the list until
 * a search runs, so it starts without a query.
 */
public class SearchTeachingActivity extends BaseActivity {

	private TextView tvSearch;
	private EditText edtSearch;
	private SearchCourseListView lvCourse;
	private List<BaseModel> courseList;
	private SearchCourseAdapter courseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_teaching);
		initView();
	}

	private void initView() {
		// The background is set on the window's root view, not only on the container.
		findViewById(R.id.ll_container).getRootView()
				.setBackgroundResource(R.drawable.bg);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		// This screen reads the "key_string" extra, unlike the other search screens, which read
		// "search_key".
		final String key = getIntent().getStringExtra("key_string");
		courseList = new ArrayList<BaseModel>();
		lvCourse = (SearchCourseListView) findViewById(R.id.lv_course);
		courseAdapter = new SearchCourseAdapter(courseList, this);
		lvCourse.setAdapter(courseAdapter);

		tvSearch.setOnClickListener(this);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 0) {
					tvSearch.setText(R.string.search);
				} else {
					tvSearch.setText(R.string.cancel);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}

		});

		// Filled only for a non-empty key. Otherwise setText is not called, the watcher never
		// fires, and the button keeps its layout label.
		if (!StringUtil.isEmpty(key)) {
			edtSearch.setText(key);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.tv_search) {
			String keyword = edtSearch.getText().toString().trim();
			// An empty field means the button reads cancel, so the click closes the screen.
			if (keyword.length() == 0) {
				finish();
			} else {
				search();
			}
		}
	}

	private void search() {
		// The keyboard is hidden before the empty check, so it closes even when only the prompt is
		// shown.
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		String keyword = edtSearch.getText().toString().trim();
		if (keyword.length() == 0) {
			App.Logger.t(this, R.string.please_input_keyword);
		} else {
			lvCourse.setKeyword(keyword);
			lvCourse.refreshNew();
		}
	}
}
