/*
 * Signs the user in to the meeting whose id is the parameter. It uses a BizDataAsyncTask that
 * shows the activity's simple loading view while ScanCodeBiz.meetingSign runs. When success is
 * false, the scanning activity closes straight away. Otherwise it stays open behind a prompt and
 * closes when the user confirms.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import android.app.Activity;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ScanCodeBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议签到码：parameter 为会议 id，签到成功后提示并关闭扫码界面
 */
public class MeetingSignHandler implements IQRCodeHandler {

    public static final String ACTION_MEETING_SIGN = "ZY:TCH:MEETING_SIGN:";

    @Override
    public void handleResult(final Result result) {
        final Activity activity = result.getActivity();
        // The scanning activity must be a BaseActivity, since the loading view comes from it; any
        // other Activity makes this cast throw.
        new BizDataAsyncTask<Void>(((BaseActivity) activity).getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                ScanCodeBiz.meetingSign(result.getParameter());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The base handling runs first, and only a false result closes the scanner here. A
                // true result leaves it open for the prompt.
                super.onPostExecute(success);
                if (!success) {
                    activity.finish();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                new PromptOk(activity, false) {
                    @Override
                    protected void onOk() {
                        // Finishing only on OK keeps the scanner on screen until the user has seen
                        // that the sign-in worked.
                        activity.finish();
                    }
                }.show(R.string.prompt, "签到成功");
            }
        }.execute();
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_MEETING_SIGN);
        return list;
    }
}
