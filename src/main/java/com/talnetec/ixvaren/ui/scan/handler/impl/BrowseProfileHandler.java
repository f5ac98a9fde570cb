/*
 * Claims the browse-profile action and passes the server-supplied parameter to
 * CommonOperation.showUserInfo to open the user info screen.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class BrowseProfileHandler implements IQRCodeHandler {

    public static final String ACTION_BROWSE_PROFILE = "ZY:TCH:BROWSE_PROFILE:";

    @Override
    public void handleResult(Result result) {
        CommonOperation.showUserInfo((BaseActivity) result.getActivity(), result.getParameter());
    }

    @Override
    public List<String> getNeedHandleActionList() {
        // A fresh list is returned on each call, and HandlerManager maps every entry to this
        // handler.
        List<String> list = new ArrayList<>();
        list.add(ACTION_BROWSE_PROFILE);
        return list;
    }
}
