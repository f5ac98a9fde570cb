/*
 * For the fixed node code, splits the parameter into a node id and a name, passes both to
 * FreshmanNodeInfoActivity and closes the scanner.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import android.content.Intent;

import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanNodeInfoActivity;
import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 新生报到：学生扫环节张贴的固定二维码（parameter 为 "环节id,环节名称"），打开该环节
 */
public class ImmuFreshmanHandler implements IQRCodeHandler {

    public static final String ACTION_IMMU_FRESHMAN = "ZY:TCH:IMMU:FRESHMAN:";

    @Override
    public void handleResult(Result result) {
        // The limit of 2 keeps any commas after the first inside the name. "12,Hall A, Desk 3"
        // gives "12" and "Hall A, Desk 3". With no comma, the whole parameter is the id and the
        // name is "".
        String[] parts = result.getParameter().split(",", 2);
        Intent intent = new Intent(result.getActivity(), FreshmanNodeInfoActivity.class);
        intent.putExtra("key_string", parts[0]);
        intent.putExtra("key_string2", parts.length > 1 ? parts[1] : "");
        result.getActivity().startActivity(intent);
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_IMMU_FRESHMAN);
        return list;
    }
}
