/*
 * Permission checker for the camera permission alone; all request and result handling comes from
 * BasePermissionChecker.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.Manifest;
import android.app.Activity;

public class CameraPermissionChecker extends BasePermissionChecker {
    public CameraPermissionChecker(Activity activity) {
        super(activity, Manifest.permission.CAMERA);
    }
}
