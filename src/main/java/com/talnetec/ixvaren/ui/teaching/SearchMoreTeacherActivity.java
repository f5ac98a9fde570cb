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
import com.talnetec.ixvaren.ui.teaching.view.SearchTeacherAdapter;
import com.talnetec.ixvaren.ui.teaching.view.SearchTeacherListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists teacher results for the keyword passed in the "search_key" extra. The text field drives
 * both new searches and closing the screen.
 */
public class SearchMoreTeacherActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more_teacher);
		init();
	}

	private SearchTeacherAdapter teacherAdapter;
	private SearchTeacherListView lvTeacher;
	private List<BaseModel> teacherList;

	private void init() {
		String keyword = getIntent().getStringExtra("search_key");

		teacherList = new ArrayList<BaseModel>();

		lvTeacher = (SearchTeacherListView) findViewById(R.id.lv_teacher);
		lvTeacher.setKeyword(keyword);
		teacherAdapter = new SearchTeacherAdapter(teacherList, this);
		lvTeacher.setAdapter(teacherAdapter);

		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);

		tvSearch.setOnClickListener(this);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed length decides the label. Text made only of spaces reads as cancel,
				// matching the empty check in onClick and search.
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

		// Runs after the watcher is attached, so the initial keyword also updates the
		// search/cancel label.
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
			// No keyword means the button is labelled cancel, so the click finishes the activity.
			if (keyword.length() == 0) {
				finish();
			} else {
				search();
			}
		}
	}

	private void search() {
		// The keyboard is dismissed before validation, so it closes even when the empty-keyword
		// prompt appears.
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		String keyword = edtSearch.getText().toString().trim();
		if (keyword.length() == 0) {
			App.Logger.t(this, R.string.please_input_keyword);
		} else {
			lvTeacher.setKeyword(keyword);
			lvTeacher.refreshNew();
		}
	}
}
