/*
 * Shows the raw scanned text, not the server's parameter, in a prompt. It closes the scanning
 * activity only when the user presses the confirm button.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import android.app.Activity;

import cn.ixvaren.android.utils.PromptOk;

import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通文本：显示二维码的内容，确定后关闭扫码界面。也是未认领 action 的默认处理
 */
public class PlanTextHandler implements IQRCodeHandler {

    public static final String ACTION_PLAN_TEXT = "ZY:TCH:PLAN_TEXT:";

    @Override
    public void handleResult(Result result) {
        final Activity activity = result.getActivity();
        new PromptOk(activity, false) {
            @Override
            protected void onOk() {
                activity.finish();
            }
        }.show("扫描结果", result.getQrCode(), "确定");
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_PLAN_TEXT);
        return list;
    }
}
