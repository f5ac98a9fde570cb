/*
 * Checks and requests a fixed set of runtime permissions for one activity, then routes the
 * system's answer to a callback or a prompt dialog. check() must run first: when the permissions
 * are missing, it stores a new request id and asks the system. The activity must then forward its
 * onRequestPermissionsResult here, so the stored id can be matched.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import cn.ixvaren.android.utils.permission.PermissionUtil;

public class BasePermissionChecker {
    protected int requestId;
    protected Activity act;
    protected String[] permissionArray;
    protected Dialog customDialog;
    protected PermissionCallback callback;

    public BasePermissionChecker(Activity act, String... permissionArray) {
        this.act = act;
        this.permissionArray = permissionArray;
    }

    public void onRequestPermissionsResult(int requestId, String[] permissions, int[] grantResults) {
        // Results carrying any other request id are ignored, and so is an empty permissions array,
        // which is what an interrupted request delivers.
        if(this.requestId == requestId) {
            if(permissions.length != 0) {
                // Walks the checker's own permission list and reads grantResults at the same
                // positions. On the first denial, a set dialog that is not already showing is
                // shown and the callback is not told; otherwise onPermissionDenied runs.
                for(int i = 0; i < permissionArray.length; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if(customDialog != null && !customDialog.isShowing()) {
                            customDialog.show();
                        } else if(callback != null) {
                            callback.onPermissionDenied();
                        }
                        return;
                    }
                }
                if(callback != null) {
                    callback.onPermissionGranted();
                }
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        }
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    public BasePermissionChecker setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
        return this;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    public BasePermissionChecker setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns true without any request when the permissions are already held. False means a
     * request is now pending under the new requestId.
     */
    public boolean check() {
        if(PermissionUtil.checkPermissionsOnly(act, permissionArray)) {
            return true;
        } else {
            requestId = PermissionUtil.genRequestId();
            ActivityCompat.requestPermissions(act, permissionArray, requestId);
            return false;
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
