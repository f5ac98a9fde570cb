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

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.teaching.view.SearchCourseAdapter;
import com.talnetec.ixvaren.ui.teaching.view.SearchCourseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists course results for the keyword passed in the "search_key" extra. The same text field runs
 * a new search, or closes the screen when it is empty.
 */
public class SearchMoreCourseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more_course);
		init();
	}

	private List<BaseModel> courseList;
	private SearchCourseAdapter courseAdapter;
	private SearchCourseListView lvCourse;

	private void init() {
		String keyword = getIntent().getStringExtra("search_key");
		courseList = new ArrayList<BaseModel>();

		lvCourse = (SearchCourseListView) findViewById(R.id.lv_course);
		lvCourse.setKeyword(keyword);
		courseAdapter = new SearchCourseAdapter(courseList, this);
		lvCourse.setAdapter(courseAdapter);

		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);

		tvSearch.setOnClickListener(this);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The label follows the trimmed text. Whitespace-only input counts as empty, so
				// the button reads cancel and a click closes the screen.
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

		// Filled in only after the watcher is registered, so the watcher sets the button label for
		// the incoming keyword.
		edtSearch.setText(keyword);
	}

	private TextView tvSearch;
	private EditText edtSearch;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.tv_search) {
			String keyword = edtSearch.getText().toString().trim();
			// An empty field means the button shows cancel, so the click closes the screen instead
			// of searching.
			if (keyword.length() == 0) {
				finish();
			} else {
				search();
			}
		}
	}

	private void search() {
		// The keyboard is hidden even when the keyword is empty and only a prompt is shown.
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
