/*
 * Gives local pre-handlers a chance to consume a scanned code before any server lookup;
 * ZXingScanActivity stops processing when preHandleQRCode returns true.
 */
package com.talnetec.ixvaren.ui.scan.pre_handler;

import android.app.Activity;

import com.talnetec.ixvaren.ui.scan.pre_handler.impl.FreshmanPreHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 预处理二维码
 */
public class PreHandlerManager {

    private List<IQRCodePreHandler> preHandlerList;

    public PreHandlerManager() {
        initPreHandlerList();
    }

    private void initPreHandlerList() {
        preHandlerList = new ArrayList<>();
        preHandlerList.add(new FreshmanPreHandler());
    }

    public boolean preHandleQRCode(Activity activity, String code) {
        for (IQRCodePreHandler preHandler : preHandlerList) {
            // Pre-handlers run in list order, and the first one returning true ends the loop, so
            // later ones are skipped.
            if (preHandler.handleQRCode(activity, code)) {
                return true;
            }
        }
        return false;
    }

}
