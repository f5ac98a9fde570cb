/*
 * For the freshman action, opens FreshmanSelfHelpNodeInfoActivity with the server's parameter
 * under "key_string" and then closes the scanning activity. getNeedHandleActionList builds a new
 * one-element list on each call.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import android.content.Intent;

import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanSelfHelpNodeInfoActivity;
import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 新生报到：工作人员扫学生出示的环节二维码（parameter），打开自助办理界面
 */
public class FreshmanHandler implements IQRCodeHandler {

    public static final String ACTION_FRESHMAN = "ZY:TCH:FRESHMAN:";

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent(result.getActivity(), FreshmanSelfHelpNodeInfoActivity.class);
        intent.putExtra("key_string", result.getParameter());
        result.getActivity().startActivity(intent);
        // finish comes after startActivity, so the scanner leaves the back stack once the new
        // screen has been asked for.
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_FRESHMAN);
        return list;
    }
}
