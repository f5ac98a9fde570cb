/*
 * Course detail screen. init reads the course from the launching intent: a JSON course when there
 * is no teacher code, a course code otherwise. It then sets up the header, the cover, a loading
 * view, the action button and the radio tabs. loadOrUpdateCourseData fetches the course on a
 * background task, and on success checks the lesson tab. The tab listener builds a fragment for
 * each radio id on first use, caches it, and swaps tabs in one container by hiding and showing
 * them. The action button opens LearnLessonActivity with the lesson list once the course is
 * joined.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.ixvaren.ui.teaching.model.CourseTab;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TCourseResult;
import com.talnetec.ixvaren.ui.teaching.model.TLesson;
import com.talnetec.ixvaren.ui.teaching.model.TLessonsResult;

import java.util.HashMap;
import java.util.List;

public class CourseDetailActivity extends BaseHeaderActivity {
	private ImageView ivCourseCover;
	private LinearLayout llAction;
	private TextView tvAction;
	private ImageView ivAction;
	private RadioGroup rpTabs;
	/**
	 * Radio id of the visible tab. 0 means no fragment has been added yet, which relies on
	 * resource ids being nonzero.
	 */
	private int currentTabId;
	private String courseId;
	private TCourse1 tCourse;

	private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;
	private TCourseResult courseResult;
	private TLessonsResult lessonData;
	private LoadingView promptView;

	/**
	 * One fragment per radio id. Switching back to a tab shows the same instance instead of
	 * rebuilding it, so it keeps its state.
	 */
	private HashMap<Integer, BaseCourseTabFragment> tabFragmentCache = new HashMap<Integer, BaseCourseTabFragment>();
	/**
	 * Maps a radio id to the CourseTab that names its fragment class; replaced by a fresh map on
	 * each successful load.
	 */
	private HashMap<Integer, CourseTab> courseTabsCache;
	private BizDataAsyncTask<Void> joinCourseTask;
	private ImageView ivTeahingCourseMsg;
	private String teacherCode;
	private String courseCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcourse_detail);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		teacherCode = intent.getStringExtra("tteacher_code");
		// Which extras are read depends on whether the teacher code extra is present.
		if(teacherCode == null) {
			String courseJson = intent.getStringExtra("tcourse");
			Gson gson = new GsonBuilder().create();
			tCourse = gson.fromJson(courseJson, TCourse1.class);

			courseId = tCourse.getId();
			// The title is shown right away from the intent data, before the network load
			// finishes.
			setHeaderCenterTextStr(tCourse.getName());
		} else {
			courseCode = intent.getStringExtra("course_code");
		}

		ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
		ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
		ivTeahingCourseMsg.setOnClickListener(this);

		// Height is 26/75 of the screen width, multiplied first to keep precision. For example,
		// 1080 * 26 = 28080, and 28080 / 75 = 374 after integer truncation.
		int coverHeight = App.getScreenWidth() * 26 / 75;
		ivCourseCover.setLayoutParams(new RelativeLayout.LayoutParams(
				App.getScreenWidth(), coverHeight));

		promptView = (LoadingView) findViewById(R.id.prompt_view);
		// Reload reruns the whole load task from the start.
		promptView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				loadOrUpdateCourseData();
			}
		});

		llAction = (LinearLayout) findViewById(R.id.ll_action);
		tvAction = (TextView) findViewById(R.id.tv_action);
		ivAction = (ImageView) findViewById(R.id.iv_action);
		rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);

		rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction;
				try {
					transaction = getSupportFragmentManager()
							.beginTransaction();

					int index = group.indexOfChild(group
							.findViewById(checkedId));
					// Uses the button's position, not its id: the action bar shows only while the
					// first tab is checked.
					if (index == 0) {
						llAction.setVisibility(View.VISIBLE);
					} else {
						llAction.setVisibility(View.GONE);
					}

					// On the first selection there is no current fragment to hide, so the new one
					// is only added. The return skips the assignment at the end, because
					// currentTabId is already set here.
					if (currentTabId == 0) {
						CourseTab courseTab = courseTabsCache.get(checkedId);
						// The fragment is created by reflection from the tab's class, which needs
						// a public no-argument constructor.
						BaseCourseTabFragment fragment = (BaseCourseTabFragment) courseTab
								.getFragmentClass().newInstance();

						// Data is injected before the add so the fragment already has it when its
						// view is built.
						fragment.setCourseResult(courseResult);
						fragment.setLessonData(lessonData);
						fragment.setRpTabs(rpTabs);
						
						tabFragmentCache.put(checkedId, fragment);
						currentTabId = checkedId;
						transaction.add(R.id.ll_course_tabs_container, fragment);
						// commitAllowingStateLoss lets the switch commit even after state was
						// saved; the change may then be lost if the activity is restored.
						transaction.commitAllowingStateLoss();
						return;
					}

					BaseCourseTabFragment currentFragment = tabFragmentCache
							.get(currentTabId);
					BaseCourseTabFragment chooseFragment = tabFragmentCache
							.get(checkedId);

					if (chooseFragment == null) { // 如果没有缓存
						CourseTab courseTab = courseTabsCache.get(checkedId);
						BaseCourseTabFragment fragment = (BaseCourseTabFragment) courseTab
								.getFragmentClass().newInstance();
						fragment.setCourseResult(courseResult);
						fragment.setLessonData(lessonData);
						fragment.setRpTabs(rpTabs);
						tabFragmentCache.put(checkedId, fragment);
						transaction.hide(currentFragment);
						transaction.add(R.id.ll_course_tabs_container, fragment);
						transaction.commitAllowingStateLoss();
					} else {
						// A cached fragment is only shown again, so it keeps its views and data.
						transaction.hide(currentFragment);
						transaction.show(chooseFragment);
						transaction.commitAllowingStateLoss();
					}

					// Records the new tab so the next switch hides it.
					currentTabId = checkedId;
				} catch (InstantiationException e) {
				} catch (IllegalAccessException e) {
				}
			}
		});

		llAction.setOnClickListener(this);

		loadOrUpdateCourseData();
	}

	private void initCourseTabsCache() {
		courseTabsCache = new HashMap<Integer, CourseTab>();
	}

	/**
	 * With checkedLesson true, it checks the lesson tab so the listener builds or shows fragments.
	 * With false, it pushes the current data into every cached fragment.
	 */
	private void initOrUpdateView(boolean checkedLesson) {
		setHeaderCenterTextStr(tCourse.getName());
		LoadImageUtil.loadImage(this, tCourse.getImgUrl(),
				R.drawable.default_attach_image,
				R.drawable.default_attach_image, ivCourseCover);
		// Label states: not joined gives "join"; joined and started gives "continue" with the
		// current lesson's number; joined but not started gives "begin".
		if (!tCourse.hasJoined()) {
			llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
			ivAction.setVisibility(View.GONE);
			tvAction.setText(R.string.join_tcourse);
		} else {
			if (lessonData.hasBeganLearning()) { // 已经学过课了
				llAction.setBackgroundResource(R.drawable.course_action_learning);
				ivAction.setVisibility(View.VISIBLE);
				tvAction.setText(getString(R.string.continue_learning_format,
						lessonData.getCurrentLesson().getNumber()));
			} else {
				llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
				ivAction.setVisibility(View.GONE);
				tvAction.setText(R.string.begin_learning);
			}
		}
		if (checkedLesson) {
			rpTabs.check(R.id.rb_lesson);
		} else {
			// Iterates over the ids and looks each one up again; the null check skips any id
			// mapped to no fragment.
			for (Integer tabId : tabFragmentCache.keySet()) {
				BaseCourseTabFragment fragment = tabFragmentCache.get(tabId);
				if (fragment != null)
					fragment.updateCourseData(courseResult, lessonData);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.iv_teahing_course_msg: {
			Intent intent = new Intent(this, TProblemListActivity.class);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(tCourse);
			intent.putExtra("tcourse", json);
			startActivity(intent);
			break;
		}
		case R.id.ll_action: {
			// Clicks do nothing until a course is present and joined.
			if (tCourse != null && tCourse.hasJoined()) { // 已经参加了课程

				List<TLesson> lessons = lessonData.getLessons();
				// An empty lesson list shows a message instead of opening the learning screen.
				if (lessons.size() == 0) {
					App.Logger.t(this, R.string.empty_lesson);
					return;
				}

				Gson gson = new GsonBuilder().create();
				Intent intent = new Intent(this, LearnLessonActivity.class);
				intent.putExtra("tcourse_id", tCourse.getId());
				intent.putExtra("tlesson_list_json", gson.toJson(lessons));
				// The current lesson is sent only once learning has begun, so the learning screen
				// can resume from it.
				if (lessonData.hasBeganLearning())
					intent.putExtra("tlesson_json",
							gson.toJson(lessonData.getCurrentLesson()));
				startActivity(intent);
			}
			break;
		}
		}
	}

	private void loadOrUpdateCourseData() {
		loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>(true,
				getSimpleLoadingView()) {

			@Override
			protected void onPreExecute() {
				// Shows the loading state before the background work starts.
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				try {
					// Waits 700 ms before fetching; an interrupt ends the load.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and skips the fetch, so a cancel(true) from
					// onDestroy stops the load during the wait.
					Thread.currentThread().interrupt();
					return null;
				}
				
				// Assigned on the background thread; the UI reads tCourse only after
				// onExecuteSucceeded.
				tCourse = TeachingBiz1.getCourseInfo(courseId);
				return null;
			}
			
			@Override
			protected void onPostExecute(Boolean execSucceed) {
				super.onPostExecute(execSucceed);
				// On failure the prompt view shows its error state, from which onReload can retry.
				if (!execSucceed) {
					promptView.showForError();
				} else {
					promptView.hide();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void nothing) {
				// The tab map is reset before the view update checks the lesson tab, which looks
				// up that map.
				initCourseTabsCache();
				initOrUpdateView(true);
			}
		};

		loadOrUpdateCourseDataTask.execute();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) requests interruption of each running task, so work still pending stops
		// once the activity is gone.
		if (loadOrUpdateCourseDataTask != null)
			loadOrUpdateCourseDataTask.cancel(true);
		if (joinCourseTask != null)
			joinCourseTask.cancel(true);
		super.onDestroy();
	}
}
