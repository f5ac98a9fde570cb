/*
 * Base for lesson screens that must record a study call before showing content. onActivityCreated
 * first lets the subclass build its views. It then makes the prompt view's reload retry, and
 * starts prepareLessonData. That task calls TeachingBiz1.upTime and switches the prompt view
 * between loading, hidden and error states. On success it marks an unjoined course as joined and
 * records the lesson as last studied, then hands over to onPostPrepareLessonData. lesson and
 * course are shared with subclasses, and the task modifies course.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;

import org.greenrobot.eventbus.EventBus;

/**
 * 学习一个课件的页面。先向服务器记下这次学习（没参加的课程由此参加，并发布 AddSpaceEvent1），
 * 再由子类在 onPostPrepareLessonData 中显示课件。setLesson 和 setCourse 须在添加前调用。
 */
public abstract class BaseLearnLessonFragment extends Fragment {
    protected View baseView;
    protected TLesson1 lesson;
    protected TCourse1 course;
    private BizDataAsyncTask<Void> prepareTask;

    public void setLesson(TLesson1 lesson) {
        this.lesson = lesson;
    }

    public void setCourse(TCourse1 course) {
        this.course = course;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a Fragment's returned view is attached by the framework.
        // baseView is kept so findViewById works later.
        baseView = inflater.inflate(getContentViewID(), container, false);
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclass views are set up first, so they exist when the task finishes and calls
        // onPostPrepareLessonData.
        initViewAndData();
        getPromptView().setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // Each reload builds a new task and overwrites prepareTask, so onDestroy only
                // cancels the most recent one.
                prepareLessonData();
            }
        });
        prepareLessonData();
    }

    private void prepareLessonData() {
        prepareTask = new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                getPromptView().showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Requires setLesson and setCourse to have been called beforehand; both ids are
                // read here. The result is null because only success or failure matters.
                TeachingBiz1.upTime(lesson.getId(), course.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // After a failure the error view stays up, and its reload listener can start the
                // task again.
                if (success) {
                    getPromptView().hide();
                } else {
                    getPromptView().showForError();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Only a course that has not been joined is changed here. It gets setIsStudy(1)
                // and an AddSpaceEvent1 holding a new TSpace1 of type TYPE_COURSE, built from the
                // course's id and name, together with this lesson.
                if (!course.hasJoined()) {
                    course.setIsStudy(1);
                    EventBus.getDefault().post(new AddSpaceEvent1(
                            new TSpace1(course.getId(), course.getName(), TSpace1.TYPE_COURSE, 0, true), lesson));
                }
                // Changes the shared course object in place, so any screen holding it sees this
                // lesson as the last one studied.
                course.setLastStudyId(lesson.getId());
                // Lesson content is shown only after the study has been recorded successfully.
                onPostPrepareLessonData();
            }
        };
        prepareTask.execute();
    }

    protected View findViewById(int id) {
        // Works only after onCreateView has set baseView.
        return baseView.findViewById(id);
    }

    @Override
    public void onDestroy() {
        // prepareTask is still null if prepareLessonData never ran.
        if (prepareTask != null) {
            prepareTask.cancel(true);
        }
        super.onDestroy();
    }

    protected abstract int getContentViewID();

    protected abstract LoadingView getPromptView();

    protected abstract void initViewAndData();

    /**
     * 课件的学习已记下，显示课件
     */
    protected abstract void onPostPrepareLessonData();
}
