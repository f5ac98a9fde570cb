/*
 * Shows one teacher's page: a header with avatar, name, college and an optional user-type icon,
 * plus a radio group of three tabs whose child fragments share one container. init reads the
 * teacher id from the arguments, wires the views and the tab listener, then calls
 * loadTeacherDetail, which fetches the teacher, their courses and the current user's follow status
 * into fields. The default tab is checked only after that fetch succeeds, so the listener that
 * builds tab fragments finds those fields filled. Tab fragments are created on first selection,
 * kept in a map, and switched by hide and show rather than replace.
 */
package com.talnetec.ixvaren.ui.teaching.teacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TUser;
import com.talnetec.ixvaren.ui.teaching.model.TeacherTab;

import java.util.HashMap;
import java.util.List;

public class TeacherSpaceFragment extends BaseTeachingChannelFragment {
    private LoadingView promptView;
    private TUser teacher;
    private ImageView ivTeacherAvatar;
    private TextView tvTeacherName;
    private TextView tvTeacherCollege;
    private ImageView ivUserType;
    private long teacherId;
    private int followStatus;
    private RadioGroup rpTabs;
    private BizDataAsyncTask<Void> loadTeacherDetailTask;
    /**
     * Tab fragments already added to the child fragment manager, keyed by radio button id; a
     * cached tab is shown again instead of being rebuilt.
     */
    private HashMap<Integer, BaseTeacherTabFragment> tabFragmentCache = new HashMap<>();
    /**
     * Maps each radio button id to the fragment class to create for that tab; filled once in init.
     */
    private HashMap<Integer, TeacherTab> teacherTabsCache;
    /**
     * Id of the tab now shown; 0 means no tab fragment has been added yet, since Android resource
     * ids are never 0.
     */
    private int currentTabId;
    private List<TCourse> courses;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_teacher;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // The key must match what the creator of this fragment put in its arguments; a missing key
        // reads as 0.
        teacherId = getArguments().getLong("tteacher_id");
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        ivTeacherAvatar = (RoundImageView) findViewById(R.id.iv_teacher_avatar);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherCollege = (TextView) findViewById(R.id.tv_teacher_college);
        ivUserType = (ImageView) findViewById(R.id.iv_user_type);
        // A tap on retry after a failed load starts the whole fetch again.
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadTeacherDetail();
            }
        });

        teacherTabsCache = new HashMap<>();
        teacherTabsCache.put(R.id.rb_material, new TeacherTab(teacherId, TabFragmentMaterial.class));
        teacherTabsCache.put(R.id.rb_profile, new TeacherTab(teacherId, TabFragmentProfile.class));
        teacherTabsCache.put(R.id.rb_discuss, new TeacherTab(teacherId, TabFragmentDiscuss.class));

        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    BaseTeacherTabFragment targetTabFragment;
                    // First selection: nothing is on screen to hide, so the new fragment is only
                    // added.
                    if (currentTabId == 0) {
                        try {
                            targetTabFragment = (BaseTeacherTabFragment) teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                            setFragmentData(targetTabFragment);
                            targetTabFragment.setFollowStatus(followStatus);
                            tabFragmentCache.put(checkedId, targetTabFragment);
                            currentTabId = checkedId;

                            ft.add(R.id.ll_teacher_tabs_container, targetTabFragment);
                            // commitAllowingStateLoss lets the switch go through even after the
                            // host's state was saved, at the cost of the change possibly being
                            // lost on restore.
                            ft.commitAllowingStateLoss();
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Example: material is shown and profile is tapped, so profile is built,
                        // material hidden and profile added; tapping material again finds it
                        // cached, refreshes its data, hides profile and shows material.
                        BaseTeacherTabFragment currentTabFragment = tabFragmentCache.get(currentTabId);
                        targetTabFragment = tabFragmentCache.get(checkedId);
                        if (targetTabFragment == null) {
                            try {
                                targetTabFragment = (BaseTeacherTabFragment) teacherTabsCache.get(checkedId).getFragmentClass().newInstance();

                                setFragmentData(targetTabFragment);

                                targetTabFragment.setFollowStatus(followStatus);

                                tabFragmentCache.put(checkedId, targetTabFragment);

                                currentTabId = checkedId;
                                ft.hide(currentTabFragment);
                                ft.add(R.id.ll_teacher_tabs_container, targetTabFragment);
                                ft.commitAllowingStateLoss();
                            } catch (java.lang.InstantiationException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Cached tabs get the latest teacher and courses again, while the
                            // follow status is passed only when a tab is created.
                            setFragmentData(targetTabFragment);

                            ft.hide(currentTabFragment);
                            ft.show(targetTabFragment);
                            ft.commitAllowingStateLoss();
                        }
                        currentTabId = checkedId;
                    }
                } catch (Fragment.InstantiationException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                } catch (IllegalAccessException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                }
            }

            // Hands the loaded teacher, courses and the radio group to a tab; before the first
            // successful load, teacher and courses are still null.
            private void setFragmentData(BaseTeacherTabFragment targetTabFragment) {
                targetTabFragment.setTeacher(teacher);
                targetTabFragment.setCourses(courses);

                targetTabFragment.setRpTabs(rpTabs);
            }
        });

        loadTeacherDetail();
    }

    private void loadTeacherDetail() {
        // Each call replaces the task reference, so onDestroy cancels only the most recent load.
        loadTeacherDetailTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                // Covers the page with the loading state until onPostExecute hides it or switches
                // it to the error state.
                promptView.showForLoading();
            }

            // The three fetches run in order and write straight into fields; if one throws, the
            // later ones are skipped and the fields keep what was already set.
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                //加载该用户的详细信息
                teacher = TeachingBiz.getUserDetail(teacherId);

                //加载其所教授的课程
                courses = TeachingBiz.getCourseListByTeacherId(teacherId);

                //加载其跟随状态
                followStatus = TeachingBiz.getFollowStatus(teacherId, App.getCurrentUser().getId());

                return null;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // A failed run leaves the error view up, from which the reload listener restarts
                // the fetch.
                if (!isSuccess)
                    promptView.showForError();
                else
                    promptView.hide();
            }

            // Checking the default tab fires the group's listener, which builds the material tab
            // from the just-loaded fields; if that button is already checked, as after a reload,
            // RadioGroup fires no callback and existing tabs keep their data.
            @Override
            protected void onExecuteSucceeded(Void obj) {
                //设置默认选项卡
                rpTabs.check(R.id.rb_material);

                // The same teacher drawable is used both while the avatar loads and when loading
                // fails.
                LoadImageUtil.loadImage(getActivity(),
                        teacher.getLargeAvatar(), R.drawable.default_avatar_in_teacher, R.drawable.default_avatar_in_teacher
                        , ivTeacherAvatar);

                tvTeacherName.setText(teacher.getName());
                tvTeacherCollege.setText(teacher.getCollege());

                // The type icon is set to GONE rather than left empty when not needed, so it takes
                // no layout space.
                if (teacher.needShowUserTypeIcon()) {
                    ivUserType.setVisibility(View.VISIBLE);
                    ivUserType.setImageResource(teacher.getUserTypeIcon());
                } else
                    ivUserType.setVisibility(View.GONE);
            }
        };
        loadTeacherDetailTask.execute();
    }

    @Override
    public void onDestroy() {
        // A load still in flight is cancelled before the fragment goes away, with true allowing
        // its worker to be interrupted.
        if (loadTeacherDetailTask != null)
            loadTeacherDetailTask.cancel(true);
        super.onDestroy();
    }
}
