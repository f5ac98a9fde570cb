/*
 * Shows one course's detail screen. The course passed in the intent is displayed at once, then a
 * background task reloads it and its lessons by id; on success it builds the tab-to-fragment map
 * and checks the lesson tab. Checking a radio button creates that tab's fragment the first time,
 * and after that only hides and shows cached fragments in one container. tCourse is shared by the
 * header, the action button, every tab fragment and the event handler, which marks the course as
 * studied and pushes the updated object into each created fragment. The load task is cancelled
 * when the activity is destroyed.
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

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.ixvaren.ui.teaching.model.CourseTab1;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDetailActivity1 extends BaseHeaderActivity {

    private ImageView ivCourseCover;
    private RadioGroup rpTabs;
    /**
     * Fragments already created, keyed by radio button id. Entries are never removed, so each tab
     * is instantiated at most once per activity.
     */
    private HashMap<Integer, BaseCourseTabFragment1> tabFragmentCache = new HashMap<>();
    /**
     * Maps radio button id to tab description. It is null until the first successful load, so the
     * tab listener must not fire before then.
     */
    private HashMap<Integer, CourseTab1> courseTabsCache;
    private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;
    /**
     * Starts as the object from the intent and is replaced on the worker thread by the copy
     * fetched by id.
     */
    private TCourse1 tCourse;
    private LoadingView promptView;
    private LinearLayout llAction;
    private TextView tvAction;
    private ImageView ivAction;
    private String courseId;
    /**
     * Id of the tab whose fragment is showing. 0 means none yet, which works because generated
     * resource ids are nonzero.
     */
    private int currentTabId = 0;

    private ImageView ivTeahingCourseMsg;//聊天消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcourse_detail);
        init();
    }

    private void init() {
        // The intent must carry a TCourse1 under "tcourse"; without it, getId throws on the next
        // line.
        tCourse = (TCourse1) getIntent().getSerializableExtra("tcourse");
        courseId = tCourse.getId();

        setHeaderCenterTextStr(tCourse.getName());
        ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
        ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
        ivTeahingCourseMsg.setOnClickListener(this);
        int imgW = App.getScreenWidth();
        //课程封面宽高比是：75 x 26
        int imgH = imgW * 26 / 75;
        ivCourseCover.setLayoutParams(
                new RelativeLayout.LayoutParams(App.getScreenWidth(), imgH));
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        // Retry from the error state runs the whole load again, which also rebuilds the tab map.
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
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                try {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    //只有第一个 tab 显示行动按钮
                    int index = radioGroup.indexOfChild(radioGroup.findViewById(i));
                    if (index == 0) {
                        llAction.setVisibility(View.VISIBLE);
                    } else {
                        llAction.setVisibility(View.GONE);
                    }
                    // First selection: there is nothing to hide, so the new fragment is only
                    // added.
                    if (currentTabId == 0) {
                        /*
                         * <1> 当前没有 fragment 显示
                         * 创建 fragment 并显示之，添加到容器
                         * */
                        BaseCourseTabFragment1 fragment = (BaseCourseTabFragment1)
                                courseTabsCache.get(i).getFragmentClass().newInstance();
                        fragment.setCourse(tCourse);
                        fragment.setRpTabs(rpTabs);
                        tabFragmentCache.put(i, fragment);
                        currentTabId = i;
                        ft.add(R.id.ll_course_tabs_container, fragment);
                        // commitAllowingStateLoss lets the switch go through even after state has
                        // been saved, at the cost of losing it on restore.
                        ft.commitAllowingStateLoss();
                    } else {
                        BaseCourseTabFragment1 showedFragment = tabFragmentCache.get(currentTabId);
                        BaseCourseTabFragment1 willShowFragment = tabFragmentCache.get(i);

                        if (willShowFragment == null) {
                            /*
                             * 要 显示的fragment 还没有被创建，创建它并设置显示，添加到容器
                             * */
                            BaseCourseTabFragment1 fragment = (BaseCourseTabFragment1)
                                    courseTabsCache.get(i).getFragmentClass().newInstance();
                            fragment.setCourse(tCourse);
                            fragment.setRpTabs(rpTabs);
                            tabFragmentCache.put(i, fragment);
                            // The old fragment is hidden in the same transaction that adds the new
                            // one, so only one is visible in the shared container.
                            ft.hide(showedFragment);
                            ft.add(R.id.ll_course_tabs_container, fragment);
                        } else {
                            /*
                             * <2> 当前有 fragment 显示，将其隐藏
                             * 将 将要 显示的 fragment 显示出来
                             * */
                            ft.hide(showedFragment);
                            ft.show(willShowFragment);
                        }
                        ft.commitAllowingStateLoss();
                        // Recorded after the commit so the next switch hides this fragment.
                        currentTabId = i;
                    }
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
        });
        llAction.setOnClickListener(this);

        loadOrUpdateCourseData();
    }

    /**
     * Called after each successful load. Every tab gets the same course id with its own fragment
     * class.
     */
    private void initCourseTabsCache() {
        courseTabsCache = new HashMap<>();
        courseTabsCache.put(R.id.rb_lesson,
                new CourseTab1(courseId, TabFragmentLesson1.class));
        courseTabsCache.put(R.id.rb_introduction,
                new CourseTab1(courseId, TabFragmentSummary.class));
        courseTabsCache.put(R.id.rb_comment,
                new CourseTab1(courseId, TabFragmentComment.class));
        courseTabsCache.put(R.id.rb_note,
                new CourseTab1(courseId, TabFragmentNote.class));
    }

    /**
     * true is passed after a load and selects the lesson tab, which creates its fragment through
     * the listener. false is passed after an event and refreshes the fragments already created
     * instead.
     */
    private void initOrUpdateView(boolean checkFirstTab) {
        setHeaderCenterTextStr(tCourse.getName());
        LoadImageUtil.loadImage(this, tCourse.getImgUrl(),
                R.drawable.default_attach_image,
                R.drawable.default_attach_image, ivCourseCover);

        //没有章节的课程不显示行动按钮
        List<TLesson1> tLessons = new ArrayList<>(tCourse.getLessonList());
        Iterator<TLesson1> it = tLessons.iterator();
        while (it.hasNext()) {
            TLesson1 tLesson1 = it.next();
            if (tLesson1.getItemType() != 2) {
                it.remove();
            }
        }

        if (tLessons.size() != 0) {
            // Not joined shows the start-learning style without the icon; joined shows the
            // continue style with white text and the icon.
            if (!tCourse.hasJoined()) {
                llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
                ivAction.setVisibility(View.GONE);
                tvAction.setTextColor(getResources().getColor(R.color.cc2));
                tvAction.setText(R.string.begin_learning);
            } else {
                llAction.setBackgroundResource(R.drawable.course_action_learning);
                ivAction.setVisibility(View.VISIBLE);
                tvAction.setTextColor(0xffffffff);
                tvAction.setText(getString(R.string.continue_learning));
            }
        } else {
            llAction.setVisibility(View.GONE);
        }


        if (checkFirstTab) {
            // RadioGroup ignores check on the id that is already checked. On a repeated load the
            // listener therefore does not fire, and the cached fragments remain.
            rpTabs.check(R.id.rb_lesson);
        } else {
            //更新数据后要更新各个数据块显示
            Iterator<Integer> it2 = tabFragmentCache.keySet().iterator();
            while (it2.hasNext()) {
                int tabId = it2.next();
                BaseCourseTabFragment1 fragment = tabFragmentCache.get(tabId);
                // Guards the refresh, since a cached entry may be null.
                if (fragment != null) {
                    fragment.updateCourseData(tCourse);
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_action:
                // Passes the current, possibly reloaded, course to the lesson screen.
                Intent intent1 = new Intent(this, LearnLessonActivity1.class);
                intent1.putExtra("tcourse", tCourse);
                startActivity(intent1);
                break;
            case R.id.iv_teahing_course_msg://聊天消息
                // The problem list opens only for joined courses. Otherwise the
                // no_learn_course_answer text is passed to App.Logger.t.
                if (tCourse.hasJoined()) {
                    Intent intent = new Intent(this, TProblemListActivity.class);
                    intent.putExtra("tcourse", tCourse);
                    startActivity(intent);
                } else {
                    App.Logger.t(this, R.string.no_learn_course_answer);
                }
                break;
        }
    }

    /**
     * Runs the TeachingBiz1 calls on a background thread and updates the UI from the callbacks.
     * The task is kept in a field so onDestroy can cancel it.
     */
    private void loadOrUpdateCourseData() {
        (loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>(true,
                getSimpleLoadingView()) {

            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                try {
                    // The worker waits 700 ms before fetching. An interrupt ends the load.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    // Catching the exception clears the interrupt flag, so it is set again; the
                    // method then returns without fetching, leaving tCourse as it was.
                    Thread.currentThread().interrupt();
                    return null;
                }
                // tCourse is reassigned here, off the main thread. Lessons are fetched in a second
                // call and attached before the UI reads them.
                tCourse = TeachingBiz1.getCourseInfo(courseId);
                List<TLesson1> tLesson1s = TeachingBiz1.getAllLessonsByCourseId(courseId);
                tCourse.setLessonList(tLesson1s);
                return null;
            }


            @Override
            protected void onExecuteSucceeded(Void result) {
                // The tab map must exist before initOrUpdateView checks a tab, because the
                // listener reads it.
                initCourseTabsCache();
                initOrUpdateView(true);
            }

            @Override
            protected void onPostExecute(Boolean taskExecuteSuccessful) {
                super.onPostExecute(taskExecuteSuccessful);
                // The Boolean from the base task chooses between the error view, which offers
                // reload, and hiding the prompt.
                if (!taskExecuteSuccessful) {
                    promptView.showForError();
                } else {
                    promptView.hide();
                }
            }
        }).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSpaceEvent(AddSpaceEvent1 event) {
        TSpace1 tSpace = event.gettSpace();
        // Only events for this course apply: the space's relbevanceId is compared with the course
        // id, and a null tCourse skips the event.
        if (tCourse != null && tCourse.getId().equals(tSpace.getRelbevanceId())) {
            // Marks the course as studied and records the event's lesson, then refreshes without
            // changing the selected tab.
            tCourse.setIsStudy(1);
            tCourse.setLastStudyId(event.gettLesson().getId());

            initOrUpdateView(false);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker, which the sleep in doExecute turns into an early
        // return.
        if (loadOrUpdateCourseDataTask != null) {
            loadOrUpdateCourseDataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true keeps onAddSpaceEvent subscribed; its events are delivered on the main
        // thread.
        return true;
    }
}
