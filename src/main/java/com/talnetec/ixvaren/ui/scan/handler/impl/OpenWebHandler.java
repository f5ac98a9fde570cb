/*
 * Opens the parameter as a web address through SCWebUtil.openWeb with an empty third argument,
 * then closes the scanning activity.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;
import com.talnetec.ixvaren.ui.web.SCWebUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址：在应用内的网页界面打开 parameter
 */
public class OpenWebHandler implements IQRCodeHandler {

    public static final String ACTION_OPEN_WEB = "ZY:TCH:OPEN_WEB:";

    @Override
    public void handleResult(Result result) {
        SCWebUtil.openWeb(result.getActivity(), result.getParameter(), "");
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_OPEN_WEB);
        return list;
    }
}
