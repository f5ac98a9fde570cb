/*
 * Shows the absent students returned by auto-Ctr and lets the teacher process them before the
 * outcome is sent. It reads the course and the student list from the intent, shows their count,
 * and either shows an all-attended message for an empty list or hands the list and container to
 * CtrResultProcessor. The OK button has the processor count the statuses, asks for confirmation
 * with four totals, then sends the students left after filtering as JSON. Cancel and the back key
 * close the screen after confirmation.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.CtrBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Course;
import com.talnetec.ixvaren.model.Student;
import com.talnetec.ixvaren.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 遍历自动点名出来的缺勤学生列表，让老师处理
 */
public class AutoCtrProcessActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Filled from the intent; doCommit filters it by each student's status when sending.
	 */
	private List<BaseModel> studentList;
	private TextView tvPrompt;
	private Course course;
	private LinearLayout llStudentsContainer;
	private TextView tvPromptAllAttened;
	private ScrollView scrollView;
	/**
	 * Stays null when the list is empty; commit uses that null to skip counting and confirmation.
	 */
	private CtrResultProcessor processor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_ctr_process);
		llContentContainer.setBackgroundColor(0xF2FFFFFF);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		course = (Course) intent.getSerializableExtra("course");
		// Unchecked cast: the sender must put a list of BaseModel under "unattened_students", and
		// getunAttenedStudents later casts each element to Student.
		studentList = (List<BaseModel>) intent
				.getSerializableExtra("unattened_students");

		tvPrompt = (TextView) findViewById(R.id.tv_prompt_absent_student);
		// The count shown is the size of the list as received, before any processing.
		int count = studentList.size();
		tvPrompt.setText(getString(R.string.prompt_absent_student_list, count));

		tvPromptAllAttened = (TextView) findViewById(R.id.tv_prompt_all_attened);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		llStudentsContainer = (LinearLayout) findViewById(R.id.ll_students_container);

		findViewById(R.id.btn_ok).setOnClickListener(this);

		if (studentList.size() == 0) {
			// 没有学生，全部签到
			scrollView.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.GONE);
			tvPromptAllAttened.setVisibility(View.VISIBLE);
		} else {
			// 有学生缺勤
			initAbsentStudentView();
		}

	}

	private void initAbsentStudentView() {
		// The processor gets the same list instance and fills llStudentsContainer with the student
		// views.
		processor = new CtrResultProcessor(this, llStudentsContainer,
				studentList);
		processor.process();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			new PromptOkCancel(AutoCtrProcessActivity.this) {

				@Override
				protected void onOk() {
					back();
				}
			}.show(R.string.prompt, R.string.prompt_cancel_auto_ctr_process);

			break;
		case R.id.btn_ok:
			if (studentList == null)
				return;

			commit();

			break;
		}
	}

	private void commit() {
		// 全部签到时没有处理器，直接提交空列表
		if (processor == null) {
			doCommit();
			return;
		}
		// count() must run before the getters below, which read the totals it builds.
		processor.count();

		String content = getString(R.string.auto_ctr_prompt_msg,
				processor.getUnAttendedCount(), processor.getLeaveCount(),
				processor.getComeLateCount(), processor.getLeaveEarlyCount());
		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				doCommit();
			}

		}.show(content);
	}

	private void doCommit() {
		// Only the success callback is overridden; other outcomes go to BizDataAsyncTask's own
		// handling.
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// 过滤掉已签到的
				List<BaseModel> unAttenedStudents = getunAttenedStudents();
				// "[]" for an empty list; otherwise the remaining students are serialized with
				// Gson.
				String unAttenedStrings = unAttenedStudents.size() == 0 ? "[]"
						: genUnAttenedStudentIdsString(unAttenedStudents);
				CtrBiz.commitAutoCtrResult(course.getId(), unAttenedStrings);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void data) {
				App.Logger.t(AutoCtrProcessActivity.this, R.string.ctr_finish);
				// Finishes with the same slide-down transition as back().
				AutoCtrProcessActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}

		}.execute();
	}

	private List<BaseModel> getunAttenedStudents() {
		List<BaseModel> unAttenedStudents = new ArrayList<BaseModel>();
		for (BaseModel student : studentList) {
			Student s = (Student) student;
			// Keeps each student whose status is not -1; every element must be a Student or the
			// cast throws ClassCastException.
			if (s.getStatus() != -1)
				unAttenedStudents.add(student);
		}
		return unAttenedStudents;
	}

	private String genUnAttenedStudentIdsString(
			List<BaseModel> unAttenedStudents) {
		Gson gson = new GsonBuilder().create();
		// Serializes the whole BaseModel objects as a JSON array, not just their ids.
		return gson.toJson(unAttenedStudents);
	}

	@Override
	public void onBackPressed() {
		// The back key asks for the same confirmation as the cancel button and does not call
		// super.
		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				back();
			}
		}.show(R.string.prompt, R.string.prompt_cancel_auto_ctr_process);
	}

	private void back() {
		this.finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}
