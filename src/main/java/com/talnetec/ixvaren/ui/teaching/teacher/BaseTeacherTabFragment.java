/*
 * Base for the teacher detail tabs: it inflates the subclass layout as a full-size view, can keep
 * the fragment registered on the default EventBus from onCreate to onDestroy, and holds the
 * teacher, course list, follow status and tab group that the hosting activity injects through
 * setters before adding the fragment. Subclasses supply the layout id and a data-update hook, and
 * look up child views through the findViewById proxy.
 */
package com.talnetec.ixvaren.ui.teaching.teacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseResult;
import com.talnetec.ixvaren.ui.teaching.model.TLessonsResult;
import com.talnetec.ixvaren.ui.teaching.model.TUser;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseTeacherTabFragment extends Fragment {


    protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";

    protected RadioGroup rpTabs;
    protected View baseView;

    protected List<TCourse> courses;
    protected TUser teacher;
    protected int followStatus;

    public BaseTeacherTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.Logger.e(TAG, "ONCEATE_" + this.getClass().getName());
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        App.Logger.e(TAG, "ONCEATEVIEW_" + this.getClass().getName());
        // Inflating with a null parent drops the root's layout attributes, which is why full-size
        // params are set explicitly on the next line.
        baseView = inflater.inflate(getContentViewID(), null);
        baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return baseView;
    }

    @Override
    public void onResume() {
        App.Logger.e(TAG, "ONRESUME_" + this.getClass().getName());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        App.Logger.e(TAG, "ONDESTROY_" + this.getClass().getName());
        // Must mirror the registration in onCreate, so an override of needRegisterEventBus has to
        // return the same value on both calls.
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        App.Logger.e(TAG, "ONPAUSE_" + this.getClass().getName());
        super.onPause();
    }

    //fragment  实行  findViewById  代理方法
    protected View findViewById(int id) {
        // Falls back to the fragment's own view if this is called before onCreateView has stored
        // baseView.
        if (baseView == null)
            baseView = this.getView();
        return baseView.findViewById(id);
    }

    protected abstract int getContentViewID();

    protected abstract void onUpdateCourseData();

    /**
     * Forwards to the subclass hook without handing on the two results, so the hook works from the
     * fields set through the setters.
     */
    public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonsResult) {
        onUpdateCourseData();
    }

    protected boolean needRegisterEventBus() {
        return false;
    }

    public void setTeacher(TUser teacher) {
        this.teacher = teacher;
    }

    public void setCourses(List<TCourse> courses) {
        this.courses = courses;
    }

    public void setRpTabs(RadioGroup rpTabs) {
        this.rpTabs = rpTabs;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
