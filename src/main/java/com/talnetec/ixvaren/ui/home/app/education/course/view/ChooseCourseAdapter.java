/*
 * Binds ElectiveCourse rows and runs the choose flow. A tap on an open course asks for
 * confirmation, then calls ElectiveBiz.chooseCourse in a BizDataAsyncTask behind the activity's
 * loading view. The success callback shows a toast and posts UpdateCourseEvent. The adapter never
 * marks the row as chosen itself, so the chosen label shows only after the list is reloaded with
 * fresh data.
 */
package com.talnetec.ixvaren.ui.home.app.education.course.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.ixvaren.ui.home.app.education.event.UpdateCourseEvent;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveCourse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选修课列表：已选的课显示“已选”，其他的可点“选课”，确认后选课，成功后通知列表重新加载
 */
public class ChooseCourseAdapter extends ZYAdapter {

    public ChooseCourseAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every view below is rebound on each call, including the click
        // listener, so a reused row shows nothing of the course it held before.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_course, null);
        }
        // Final so the click listener and the confirm prompt capture the course of this position.
        final ElectiveCourse course = (ElectiveCourse) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(course.getName());
        ((TextView) convertView.findViewById(R.id.tv_teacher)).setText(course.getTeacherName());
        ((TextView) convertView.findViewById(R.id.tv_credits)).setText(
                context.getString(R.string.elective_credits_format, course.getCredits()));
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(context.getString(
                R.string.elective_count_format, course.getRegStuCount(), course.getLimitCount()));
        TextView tvChoose = (TextView) convertView.findViewById(R.id.tv_choose);
        // A confirmed course gets a disabled button, so taps on it do not reach the listener set
        // below.
        tvChoose.setEnabled(!course.isConfirmed());
        tvChoose.setText(course.isConfirmed() ? R.string.elective_chosen : R.string.choose_course);
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made only from onOk, so closing the prompt any other way sends
                // nothing.
                new PromptOkCancel(context) {
                    @Override
                    protected void onOk() {
                        chooseCourse(course);
                    }
                }.show(R.string.prompt, context.getString(R.string.elective_confirm_choose, course.getName()));
            }
        });
        return convertView;
    }

    private void chooseCourse(final ElectiveCourse course) {
        // The context must be a BaseActivity, which supplies the loading view; any other Context
        // makes this cast throw ClassCastException.
        new BizDataAsyncTask<Void>(((BaseActivity) context).getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                ElectiveBiz.chooseCourse(course.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(context, R.string.elective_choose_success);
                // Posted from the success callback, so the course list reloads with the new
                // confirmed state.
                EventBus.getDefault().post(new UpdateCourseEvent());
            }
        }.execute();
    }
}
