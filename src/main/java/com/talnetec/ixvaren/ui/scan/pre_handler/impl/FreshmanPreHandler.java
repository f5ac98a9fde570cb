/*
 * Checks a scanned code on the device before any server call. A code starting with "FRESHMAN:"
 * opens FreshmanSelfHelpNodeInfoActivity and closes the scanner, and the true result stops further
 * handling.
 */
package com.talnetec.ixvaren.ui.scan.pre_handler.impl;

import android.app.Activity;
import android.content.Intent;

import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanSelfHelpNodeInfoActivity;
import com.talnetec.ixvaren.ui.scan.pre_handler.IQRCodePreHandler;

/**
 * 新生报到：学生出示的环节二维码（FRESHMAN: 开头）直接交给工作人员的自助办理界面
 */
public class FreshmanPreHandler implements IQRCodePreHandler {

    public static final String PREFIX_FRESHMAN = "FRESHMAN:";

    @Override
    public boolean handleQRCode(Activity activity, String code) {
        // A null code, or any other prefix, returns false so the next step can try the code.
        if (code == null || !code.startsWith(PREFIX_FRESHMAN)) {
            return false;
        }
        Intent intent = new Intent(activity, FreshmanSelfHelpNodeInfoActivity.class);
        // The whole code is passed, prefix included, whereas FreshmanHandler passes only the
        // server's parameter.
        intent.putExtra("key_string", code);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
