/*
 * Routes a decoded QR code to the handler for its server-assigned action. handleQRCode sends the
 * raw text to ScanCodeBiz.process1 in a background task with a loading view and takes the action
 * and parameter from the reply. It then looks the action up in a map built from each handler's
 * declared actions, and actions with no match go to the plain-text default. Because of the casts,
 * the activity passed in must be both a BaseActivity and a ZXingScanActivity.
 */
package com.talnetec.ixvaren.ui.scan.handler;

import android.app.Activity;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ScanCodeBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.scan.handler.impl.BrowseProfileHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.FreshmanHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.ImmuFreshmanHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.ImmuPayHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.MeetingSignHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.OpenWebHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.PlanTextHandler;
import com.talnetec.ixvaren.ui.scan.handler.impl.QRLoginHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandlerManager {

    private HashMap<String, IQRCodeHandler> handlerMap;
    private List<IQRCodeHandler> handlerList;
    private IQRCodeHandler defaultHandler;

    public HandlerManager() {
        handlerMap = new HashMap<>();
        initHandlerList();
        // The map is filled from handlerList, so it must be built after initHandlerList.
        initHandlerMap();
    }

    private void initHandlerList() {
        handlerList = new ArrayList<>();

        defaultHandler = new PlanTextHandler();

        // The default handler is also in the list, so any actions it declares are mapped too.
        handlerList.add(defaultHandler);

        handlerList.add(new OpenWebHandler());
        handlerList.add(new QRLoginHandler());
        handlerList.add(new BrowseProfileHandler());
        handlerList.add(new ImmuFreshmanHandler());
        handlerList.add(new MeetingSignHandler());
        handlerList.add(new FreshmanHandler());
        handlerList.add(new ImmuPayHandler());
    }

    private void initHandlerMap() {
        for (IQRCodeHandler handler : handlerList) {
            for (String action : handler.getNeedHandleActionList()) {
                // If two handlers declare the same action, the one added later to the list wins.
                handlerMap.put(action, handler);
            }
        }
    }

    private void handleResult(IQRCodeHandler.Result result) {
        // An action that no handler declared, including a missing one, falls back to
        // defaultHandler.
        if (handlerMap.containsKey(result.getAction())) {
            handlerMap.get(result.getAction()).handleResult(result);
        } else {
            defaultHandler.handleResult(result);
        }
    }

    public void handleQRCode(final Activity activity, final String qrCode) {
        new BizDataAsyncTask<HashMap<String, String>>(
                ((BaseActivity)activity).getSimpleLoadingView()) {

            @Override
            protected HashMap<String, String> doExecute() throws ZYException, BizFailure {
                return ScanCodeBiz.process1(qrCode);
            }

            @Override
            protected void onPostExecute(Boolean succeed) {
                super.onPostExecute(succeed);
                // A failed lookup reopens the camera via restartScan instead of leaving the
                // scanner stopped.
                if (!succeed) {
                    ((ZXingScanActivity)activity).restartScan();
                }
            }

            @Override
            protected void onExecuteSucceeded(HashMap<String, String> data) {
                // Any exception from building the result or running a handler shows an error
                // prompt whose OK button closes the activity.
                try {
                    handleResult(new IQRCodeHandler.Result(activity, data.get("action"),
                            data.get("parameter"), qrCode));

                } catch (Exception e) {
                    new PromptOk(activity) {

                        @Override
                        protected void onOk() {
                            activity.finish();
                        }

                    }.show(R.string.prompt, "二维码解析错误");
                }
            }

        }.execute();
    }
}
