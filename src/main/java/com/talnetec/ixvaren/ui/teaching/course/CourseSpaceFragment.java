/*
 * Shows one course's space: its cover, a start or continue learning button, a message icon, and
 * four tabs. Each tab fragment is created on first selection and afterwards hidden or shown. The
 * course id comes from the "tspace" argument. loadOrUpdateCourseData fetches course info plus all
 * lessons in the background, replaces tCourse on success, and then checks the lesson tab, which
 * creates the first fragment. Every tab fragment receives the current course and the RadioGroup
 * through setFragmentData. An AddSpaceEvent1 for the same course marks it studied, records the
 * last lesson, and passes the course to the cached fragments.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.ixvaren.ui.teaching.model.CourseTab1;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseSpaceFragment extends BaseTeachingChannelFragment implements
		View.OnClickListener {
	private RadioGroup rpTabs;
	/**
	 * Zero means no tab fragment has been added yet; this relies on view ids never being zero.
	 */
	private int currentTabId;
	private ImageView ivCourseCover;
	private LoadingView promptView;
	private String courseId;
	private TCourse1 tCourse;
	private LinearLayout llAction;
	private TextView tvAction;
	private ImageView ivAction;
	private ImageView ivTeahingCourseMsg;
	/**
	 * Maps each radio button id to the course id and fragment class for that tab. tabFragmentCache
	 * maps the same ids to instances that were already created.
	 */
	private HashMap<Integer, CourseTab1> courseTabsCache;
	private HashMap<Integer, BaseCourseTabFragment1> tabFragmentCache = new HashMap<Integer, BaseCourseTabFragment1>();

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_course;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Requires a TSpace1 argument under "tspace"; its relevance id is the course id.
		courseId = ((TSpace1) getArguments().getSerializable(
				"tspace")).getRelbevanceId();
		ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
		ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
		ivTeahingCourseMsg.setOnClickListener(this);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		promptView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				loadOrUpdateCourseData();
			}
		});
		llAction = (LinearLayout) findViewById(R.id.ll_action);
		tvAction = (TextView) findViewById(R.id.tv_action);
		ivAction = (ImageView) findViewById(R.id.iv_action);

		// Four tabs are registered here: lessons, introduction, comments and notes.
		courseTabsCache = new HashMap<Integer, CourseTab1>();
		courseTabsCache.put(R.id.rb_lesson,
				new CourseTab1(this.courseId, TabFragmentLesson1.class));

		courseTabsCache.put(R.id.rb_introduction,
				new CourseTab1(this.courseId, TabFragmentSummary.class));
		courseTabsCache.put(R.id.rb_comment, new CourseTab1(this.courseId,
				TabFragmentComment.class));
		courseTabsCache.put(R.id.rb_note,
				new CourseTab1(this.courseId, TabFragmentNote.class));

		rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
		rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try {
					@SuppressWarnings("deprecation")
					FragmentTransaction ft = getChildFragmentManager()
							.beginTransaction();

					// The action bar is visible only while the first child of the RadioGroup is
					// checked.
					if (group.indexOfChild(group.findViewById(checkedId)) == 0)
						llAction.setVisibility(View.VISIBLE);
					else
						llAction.setVisibility(View.GONE);

					// On the first switch no old fragment exists to hide. The fragment is created
					// by reflection, which needs a public no-argument constructor, and is then
					// cached and added.
					if (currentTabId == 0) {// 第一次切换
						try {
							BaseCourseTabFragment1 tab = (BaseCourseTabFragment1) courseTabsCache
									.get(checkedId).getFragmentClass()
									.newInstance();
							setFragmentData(tab);
							tabFragmentCache.put(checkedId, tab);
							currentTabId = checkedId;
							ft.add(R.id.ll_course_tabs_container, tab);
							ft.commitAllowingStateLoss();
						} catch (java.lang.InstantiationException e) {
							e.printStackTrace();
						}
					} else {
						// On later switches the old fragment is hidden. The new one is either
						// created and added, or, if cached, given the current course again and
						// shown.
						BaseCourseTabFragment1 tfold = tabFragmentCache
								.get(currentTabId);
						BaseCourseTabFragment1 tfnew = tabFragmentCache
								.get(checkedId);

						if (tfnew == null) {
							try {
								BaseCourseTabFragment1 tab = (BaseCourseTabFragment1) courseTabsCache
										.get(checkedId).getFragmentClass()
										.newInstance();
								setFragmentData(tab);
								tabFragmentCache.put(checkedId, tab);
								ft.hide(tfold);
								ft.add(R.id.ll_course_tabs_container, tab);
								ft.commitAllowingStateLoss();
							} catch (java.lang.InstantiationException e) {
								e.printStackTrace();
							}
						} else {
							setFragmentData(tfnew);
							ft.hide(tfold);
							ft.show(tfnew);
							ft.commitAllowingStateLoss();
						}

						// Recorded after the transaction so the next switch knows which fragment
						// to hide.
						currentTabId = checkedId;
					}
				} catch (Fragment.InstantiationException e) {
				} catch (IllegalAccessException e) {
				}
			}
		});
		llAction.setOnClickListener(this);
		loadOrUpdateCourseData();
	}

	// 设置公共数据，所有课程子频道都需要使用这个数据
	private void setFragmentData(BaseCourseTabFragment1 tab) {
		// tCourse is null until the first load succeeds, so tabs only receive a course after that
		// point.
		tab.setCourse(tCourse);
		tab.setRpTabs(rpTabs);
	}

	private void initOrUpdateView(boolean isFirstInit) {
		// The cover uses default_attach_image both while loading and on failure.
		LoadImageUtil.loadImage(getActivity(), tCourse.getImgUrl(),
				R.drawable.default_attach_image,
				R.drawable.default_attach_image, ivCourseCover);
		// A course not joined shows "begin learning" without the icon. A joined course shows
		// "continue learning" in white with the icon.
		if (!tCourse.hasJoined()) {
			llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
			ivAction.setVisibility(View.GONE);
			tvAction.setTextColor(getResources().getColor(R.color.cc2));
			tvAction.setText(R.string.begin_learning);
		} else {
			llAction.setBackgroundResource(R.drawable.course_action_learning);
			ivAction.setVisibility(View.VISIBLE);
			tvAction.setTextColor(Color.WHITE);
			tvAction.setText(getString(R.string.continue_learning));
		}

		// Every successful load passes true here. Checking rb_lesson fires the tab listener, which
		// creates and adds the lesson fragment. The false branch, reached from the add-space
		// event, instead passes the course to each cached fragment.
		if (isFirstInit)
			// 默认选第一项
			// 在选第一项的时候可以获取到第一个Fragment并添加到缓存中去
			rpTabs.check(R.id.rb_lesson);
		else {
			// 通知Fragment更新数据
			for (Integer id : tabFragmentCache.keySet()) {
				BaseCourseTabFragment1 fragment = tabFragmentCache.get(id);
				if (fragment != null)
					fragment.updateCourseData(tCourse);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_action:
			// Opens the lesson screen with the current course object as the "tcourse" extra.
			Intent intent = new Intent(getActivity(), LearnLessonActivity1.class);
			intent.putExtra("tcourse", tCourse);
			startActivity(intent);
			break;
		case R.id.iv_teahing_course_msg:// 打开问题列表
			// The problem list opens only for joined courses; otherwise the no_learn_course_answer
			// message is shown. Nothing happens while the course is not loaded.
			if (tCourse == null)
				break;
			if (tCourse.hasJoined() ) {
				Intent intent2 = new Intent(getActivity(), TProblemListActivity.class);
				intent2.putExtra("tcourse", tCourse);
				getActivity().startActivity(intent2);
			} else {
				App.Logger.t(getActivity(), R.string.no_learn_course_answer);
			}
			break;
		}
	}

	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;

	private void loadOrUpdateCourseData() {
		loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>() {
			// Holds the background result until onExecuteSucceeded copies it to tCourse on the
			// main thread.
			private TCourse1 loadedCourse;

			@Override
			protected void onPreExecute() {
				// This task is built without a simple loading view, so the prompt view itself
				// shows the loading state.
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				try {
					// Every load waits 700 ms first. An interrupt ends the load.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before returning so the cancelled state stays
					// visible to callers.
					Thread.currentThread().interrupt();
					return null;
				}
				// Builds a fresh course object that carries its full lesson list; it replaces
				// tCourse on the main thread once loading succeeded.
				TCourse1 course = TeachingBiz1.getCourseInfo(courseId);
				List<TLesson1> lessons = TeachingBiz1.getAllLessonsByCourseId(courseId);
				course.setLessonList(lessons);
				loadedCourse = course;
				return null;
			}

			@Override
			protected void onPostExecute(Boolean isSucc) {
				super.onPostExecute(isSucc);
				// On failure the error state's reload listener starts a new load; on success the
				// prompt is hidden.
				if (!isSucc) {
					promptView.showForError();
				} else {
					promptView.hide();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// tCourse is replaced only here on the main thread, so the UI never reads a
				// half-built course.
				tCourse = loadedCourse;
				initOrUpdateView(true);
			}
		};
		loadOrUpdateCourseDataTask.execute();
	}

	@Override
	public void onDestroy() {
		// Cancels with interruption, which also ends the 700 ms wait.
		if (loadOrUpdateCourseDataTask != null)
			loadOrUpdateCourseDataTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddSpaceEvent(AddSpaceEvent1 event) {
		App.Logger.e("sdfsdfsdf", "sdfsd");

		TSpace1 tSpace = event.gettSpace();
		// Ignores the event until a course has loaded, and for spaces whose relevance id names a
		// different course.
		if (tCourse == null || !tCourse.getId().equals(tSpace.getRelbevanceId()))
			return;
		// Updates the loaded course in place, then refreshes the view with false so the tabs are
		// not re-checked and the cached fragments receive the changed course.
		this.tCourse.setIsStudy(1);
		tCourse.setLastStudyId(event.gettLesson().getId());
		initOrUpdateView(false);
	}
}
