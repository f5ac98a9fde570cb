/*
 * Asks the user to confirm a web login, then sends the parameter to ScanCodeBiz.qrLogin in a
 * BizDataAsyncTask that uses the activity's loading view. The request is sent only after OK is
 * pressed. Cancelling closes the scanner at once. After the request the scanner always closes, and
 * the success message is shown only when the request succeeded.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import android.app.Activity;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ScanCodeBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码登录网页：确认后以本账号登录 parameter 所指的网页会话
 */
public class QRLoginHandler implements IQRCodeHandler {

    public static final String ACTION_QR_LOGIN = "ZY:TCH:QR_LOGIN:";

    @Override
    public void handleResult(final Result result) {
        final Activity activity = result.getActivity();
        new PromptOkCancel(activity, false) {
            @Override
            protected void onOk() {
                login(activity, result.getParameter());
            }

            @Override
            protected void onCancel() {
                activity.finish();
            }
        }.show(R.string.prompt, "确定登录网页版吗？");
    }

    private void login(final Activity activity, final String parameter) {
        // The activity must be a BaseActivity to supply the loading view, otherwise this cast
        // throws.
        new BizDataAsyncTask<Void>(((BaseActivity) activity).getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                ScanCodeBiz.qrLogin(parameter);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    App.Logger.t(activity, "登录成功");
                }
                // This sits outside the if, so the scanner closes on failure as well as on
                // success.
                activity.finish();
            }
        }.execute();
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_QR_LOGIN);
        return list;
    }
}
