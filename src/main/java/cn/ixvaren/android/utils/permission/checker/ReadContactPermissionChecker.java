/*
 * Permission checker for reading contacts only, using BasePermissionChecker's request and result
 * flow.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.Manifest;
import android.app.Activity;

public class ReadContactPermissionChecker extends BasePermissionChecker {
    public ReadContactPermissionChecker(Activity activity) {
        super(activity, Manifest.permission.READ_CONTACTS);
    }
}
