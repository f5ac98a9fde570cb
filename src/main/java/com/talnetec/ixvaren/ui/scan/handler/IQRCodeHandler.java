/*
 * Contract for handlers of QR codes the server has recognised. Each handler reports the action
 * strings it claims through getNeedHandleActionList and receives a Result for a matching scan in
 * handleResult. Result bundles the scanning activity with the action, the parameter and the raw
 * code, and its constructor sets every field once.
 */
package com.talnetec.ixvaren.ui.scan.handler;

import android.app.Activity;

import java.util.List;

/**
 * 处理服务器识别出的一类二维码（按服务器返回的 action 分派）
 */
public interface IQRCodeHandler {

    /**
     * Each implementation decides whether and when to finish the scanning activity held in the
     * Result.
     */
    void handleResult(Result result);

    /**
     * 此处理器认领的 action
     */
    List<String> getNeedHandleActionList();

    /**
     * 一次扫码的结果：扫码界面、服务器返回的 action 与 parameter、原始二维码内容
     */
    class Result {
        private Activity activity;
        private String action;
        private String parameter;
        private String qrCode;

        public Result(Activity activity, String action, String parameter, String qrCode) {
            this.activity = activity;
            this.action = action;
            this.parameter = parameter;
            this.qrCode = qrCode;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getAction() {
            return action;
        }

        public String getParameter() {
            return parameter;
        }

        public String getQrCode() {
            return qrCode;
        }
    }
}
