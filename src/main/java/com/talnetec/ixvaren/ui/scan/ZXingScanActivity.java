/*
 * Hosts the ZXing scanner fragment and decides where a decoded code goes. When started with an
 * action id, the raw result is posted on EventBus and the screen closes. Otherwise pre-handlers
 * get the first chance at the code and HandlerManager resolves the rest. Camera failures lead to a
 * permission check that is built lazily, and restartScan lets handlers resume scanning after a
 * failed lookup.
 */
package com.talnetec.ixvaren.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixvaren.android.utils.permission.checker.CameraPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.BasePermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.CameraPermissionDialog;
import cn.ixvaren.java.utils.StringUtil;
import cn.ixvaren.zxinglib.ZXingFragment;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;
import com.talnetec.ixvaren.ui.scan.handler.HandlerManager;
import com.talnetec.ixvaren.ui.scan.pre_handler.PreHandlerManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 二维码扫描
 */
public class ZXingScanActivity extends BaseActivity implements ZXingFragment.ZXingFragmentCallback {

    private String actionId;

    private ZXingFragment zxingFragment;
    private HandlerManager handlerManager;
    private PreHandlerManager preHandlerManager;
    private CameraPermissionChecker cameraPermissionChecker;
    private CameraPermissionDialog cameraPermissionDialog;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, String actionId) {
        Intent intent = new Intent(context, ZXingScanActivity.class);
        // Null or empty ids add no extra, so onCreate reads null and scans take the normal handler
        // path.
        if (!StringUtil.isEmpty(actionId)) {
            intent.putExtra("action_id", actionId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_scan);

        findViewById(R.id.btn_back).setOnClickListener(this);

        actionId = getIntent().getStringExtra("action_id");

        handlerManager = new HandlerManager();
        preHandlerManager = new PreHandlerManager();

        // The fragment is declared in the layout, so this lookup only works after setContentView.
        zxingFragment = (ZXingFragment) getSupportFragmentManager().findFragmentById(
                R.id.scanner_fragment);
        zxingFragment.setCallBack(this);
    }

    @Override
    public void onScanResult(String result) {
        // A caller-supplied action id bypasses both handler managers entirely.
        if (actionId != null) {
            EventBus.getDefault().post(new HandleScanResultEvent(actionId, result));
            finish();
            return;
        }

        // A pre-handler that returns true has consumed the code, so no server lookup is made.
        if (preHandlerManager.preHandleQRCode(this, result)) {
            return;
        }

        handlerManager.handleQRCode(this, result);
    }

    @Override
    public void onCameraError() {
        // Repeated camera errors while the dialog is showing are ignored so dialogs do not stack.
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            return;
        }
        // The checker and dialog are built once and reused; cancelling the dialog closes the
        // scanner.
        if (cameraPermissionChecker == null) {
            cameraPermissionChecker = new CameraPermissionChecker(this);
            if (cameraPermissionDialog == null) {
                cameraPermissionDialog = new CameraPermissionDialog(this, new BasePermissionDialog.Callback() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
            cameraPermissionChecker.setCustomDialog(cameraPermissionDialog);
        }
        // When check() reports success, the fragment is resumed to restart the camera.
        if (cameraPermissionChecker.check()) {
            zxingFragment.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    public void restartScan() {
        // Scanning resumes after a 1000 ms delay; HandlerManager calls this when the server lookup
        // fails.
        llContentContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                zxingFragment.onResume();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The checker only exists after the first camera error, so permission results that arrive
        // before then are dropped.
        if (cameraPermissionChecker != null) {
            cameraPermissionChecker.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
        }
    }

}
