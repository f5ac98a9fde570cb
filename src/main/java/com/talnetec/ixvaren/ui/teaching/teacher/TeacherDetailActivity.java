/*
 * Shows a teacher's profile header, a follow toggle and three tabs. The teacher is named either by
 * a code or by a serialized user in the intent. A background task reloads the user, the follow
 * status and the course list, and only on success builds the tab table and checks the first tab.
 * The tab listener creates each tab fragment on first use, hands it the loaded data and switches
 * tabs by hiding and showing. Following or unfollowing runs its own task, updates followStatus and
 * posts an event the discussion tab listens for, and onDestroy cancels any started task.
 */
package com.talnetec.ixvaren.ui.teaching.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.RoundImageView;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.event.AddSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TSpace;
import com.talnetec.ixvaren.ui.teaching.model.TUser;
import com.talnetec.ixvaren.ui.teaching.model.TeacherTab;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeacherDetailActivity extends BaseActivity {

    private RoundImageView ivTeacherAvatar;
    private TextView tvTeacherName, tvTeacherCollege;
    private ImageView ivUserType;
    private ImageView ivUserFollow;
    private LoadingView promptView;
    private RadioGroup rpTabs;
    private TUser teacher;
    private long teacherId;
    private List<TCourse> courses;
    private String teacherCode;
    private int followStatus;
    /**
     * Maps each radio button id to its tab description; built only after the detail load succeeds,
     * since it needs teacherId.
     */
    private HashMap<Integer, TeacherTab> teacherTabsCache;
    /**
     * One fragment per radio button id, created the first time that tab is checked and reused
     * afterwards.
     */
    private HashMap<Integer, BaseTeacherTabFragment> tabFragmentCache = new HashMap<>();


    private BizDataAsyncTask<Void> loadOrUpdateTeacherDataTask;
    private BizDataAsyncTask<Void> followUserDataTask;
    private BizDataAsyncTask<Void> unfollowUserDataTask;
    /**
     * Id of the radio button whose fragment is showing; zero until the first tab is added.
     */
    private int currentTabId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuser_detail);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // Two ways in: a teacher code, resolved later by the loader, or a JSON-encoded TUser whose
        // id is used at once. When the code is present the JSON extra is ignored and teacher stays
        // null until loading.
        teacherCode = intent.getStringExtra("tteacher_code");
        if (teacherCode == null) {
            String teacherInfo = intent.getStringExtra("tteacher");
            Gson gson = new GsonBuilder().create();
            teacher = gson.fromJson(teacherInfo, TUser.class);
            teacherId = teacher.getId();
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivTeacherAvatar = (RoundImageView) findViewById(R.id.iv_teacher_avatar);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherCollege = (TextView) findViewById(R.id.tv_teacher_college);
        ivUserType = (ImageView) findViewById(R.id.iv_user_type);
        ivUserFollow = (ImageView) findViewById(R.id.iv_user_follow);
        ivUserFollow.setOnClickListener(this);

        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // After a failed load the loading view offers a retry, which reruns the whole
                // detail load.
                loadTeacherDetail();
            }
        });
        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                try {
                    // First check: nothing is shown yet, so the fragment is only added. Example:
                    // the load checks rb_material, which creates and adds the material tab;
                    // tapping rb_discuss then hides it and adds a new discussion tab; tapping
                    // rb_material again finds both cached and only hides and shows.
                    if (currentTabId == 0) {
                        // Created reflectively from the tab's class, which needs a public
                        // no-argument constructor; the setters copy the current teacher, courses
                        // and follow status, so a cached fragment keeps the values it was created
                        // with.
                        BaseTeacherTabFragment curFragment = (BaseTeacherTabFragment) teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                        curFragment.setTeacher(teacher);
                        curFragment.setCourses(courses);
                        curFragment.setRpTabs(rpTabs);
                        curFragment.setFollowStatus(followStatus);
                        tabFragmentCache.put(checkedId, curFragment);
                        currentTabId = checkedId;
                        transaction.add(R.id.ll_teacher_tabs_container, curFragment);  //先添加并显示当前fragment
                        // commitAllowingStateLoss lets the switch go through even after the
                        // activity has saved its state, at the cost of that change not being
                        // restored.
                        transaction.commitAllowingStateLoss();
                    } else {
                        BaseTeacherTabFragment curFragment = tabFragmentCache.get(currentTabId);
                        BaseTeacherTabFragment nextFragment = tabFragmentCache.get(checkedId);
                        if (nextFragment == null) {//如果为空则创建新的fragment并添加到缓存
                            nextFragment = (BaseTeacherTabFragment) teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                            nextFragment.setTeacher(teacher);
                            nextFragment.setCourses(courses);
                            nextFragment.setRpTabs(rpTabs);
                            nextFragment.setFollowStatus(followStatus);
                            tabFragmentCache.put(checkedId, nextFragment);
                            currentTabId = checkedId;
                            transaction.hide(curFragment);
                            transaction.add(R.id.ll_teacher_tabs_container, nextFragment);  //先添加并显示当前fragment
                            transaction.commitAllowingStateLoss();
                        } else {
                            transaction.hide(curFragment);
                            transaction.show(nextFragment);
                            transaction.commitAllowingStateLoss();
                        }
                        currentTabId = checkedId;
                    }
                } catch (java.lang.InstantiationException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                } catch (IllegalAccessException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                }
            }
        });
        loadTeacherDetail();
    }

    private void initTeacherTabsCache() {
        teacherTabsCache = new HashMap<>();
        teacherTabsCache.put(R.id.rb_material, new TeacherTab(teacherId, TabFragmentMaterial.class));
        teacherTabsCache.put(R.id.rb_profile, new TeacherTab(teacherId, TabFragmentProfile.class));
        teacherTabsCache.put(R.id.rb_discuss, new TeacherTab(teacherId, TabFragmentDiscuss.class));
    }

    private void loadTeacherDetail() {
        loadOrUpdateTeacherDataTask = new BizDataAsyncTask<Void>(true, getSimpleLoadingView()) {
            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                try {
                    // Short delay before the requests; an interrupt, as from cancel(true) in
                    // onDestroy, restores the flag and ends the work early.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                // On the first load from a code, the teacher is fetched by code and its id
                // recorded; otherwise, including on a reload, it is fetched again by id.
                if (teacher == null) {
                    teacher = TeachingBiz.getUserDetail(teacherCode);
                    teacherId = teacher.getId();
                } else
                    teacher = TeachingBiz.getUserDetail(teacherId);
                // Follow status is only queried when viewing someone else; for the current user it
                // stays zero and the follow icon is hidden below.
                if (teacherId != App.getCurrentUser().getId())
                    followStatus = TeachingBiz.getFollowStatus(teacherId, App.getCurrentUser().getId());
                courses = TeachingBiz.getCourseListByTeacherId(teacherId);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success)
                    promptView.showForError();
                else
                    promptView.hide();
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                initTeacherTabsCache();  //因为要获取到教师用户id  所以必须写到获取教师详情之后
                // Checking the first tab fires the tab listener, which creates the material
                // fragment with the teacher, courses and follow status just loaded, so this must
                // come after those fields are set.
                rpTabs.check(R.id.rb_material);
                if (teacherId == App.getCurrentUser().getId())
                    ivUserFollow.setVisibility(View.GONE);
                else {
                    ivUserFollow.setVisibility(View.VISIBLE);
                    // The selected state marks an existing follow; any nonzero status counts as
                    // following.
                    ivUserFollow.setSelected(followStatus != 0);
                }
                LoadImageUtil.loadImage(TeacherDetailActivity.this, teacher.getLargeAvatar(),
                        R.drawable.default_avatar_in_teacher,
                        R.drawable.default_avatar_in_teacher, ivTeacherAvatar);
                tvTeacherName.setText(teacher.getName());
                tvTeacherCollege.setText(teacher.getCollege());
                if (teacher.needShowUserTypeIcon()) {
                    ivUserType.setVisibility(View.VISIBLE);
                    ivUserType.setImageResource(teacher.getUserTypeIcon());
                } else
                    ivUserType.setVisibility(View.GONE);
            }
        };
        loadOrUpdateTeacherDataTask.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_follow:
                // followStatus decides the direction: zero follows, anything else unfollows; each
                // task changes it only on success.
                if (followStatus == 0)
                    followUser();
                else
                    unfollowUser();
                break;
        }
    }

    //关注用户
    private void followUser() {
        // Until the detail load has produced a teacher there is nothing to follow, so the tap is
        // ignored.
        if (teacher == null)
            return;
        followUserDataTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingBiz.followUser(teacherId);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                ivUserFollow.setSelected(true);
                // Kept in step with the icon so the next tap unfollows; tab fragments already
                // created keep their copied status and learn of the change from the posted event
                // instead.
                followStatus = 1;
                //发布关注成功事件
                TSpace tSpace = new TSpace(teacher.getId(), teacher.getName(), "teacher", 0, true);
                // The discussion tab subscribes to this event and shows its add button.
                EventBus.getDefault().post(new AddSpaceEvent(tSpace));
            }
        };
        followUserDataTask.execute();
    }

    //取消关注用户
    private void unfollowUser() {
        if (teacher == null)
            return;
        unfollowUserDataTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingBiz.unfollowUser(teacherId);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                ivUserFollow.setSelected(false);
                followStatus = 0;
                //发布取消关注成功事件
                TSpace tSpace = new TSpace(teacher.getId(), teacher.getName(), "teacher", 0, true);
                // Counterpart of the follow event; on it the discussion tab hides its add button.
                EventBus.getDefault().post(new RemoveSpaceEvent(tSpace));
            }
        };
        unfollowUserDataTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Each task is cancelled with interruption only if it was started; a null field means that
        // action never ran.
        if (loadOrUpdateTeacherDataTask != null)
            loadOrUpdateTeacherDataTask.cancel(true);
        if (followUserDataTask != null)
            followUserDataTask.cancel(true);
        if (unfollowUserDataTask != null)
            unfollowUserDataTask.cancel(true);
        super.onDestroy();
    }
}
