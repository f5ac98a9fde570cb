/*
 * Permission checker for writing contacts only, using BasePermissionChecker's request and result
 * flow.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.Manifest;
import android.app.Activity;

public class WriteContactPermissionChecker extends BasePermissionChecker {
    public WriteContactPermissionChecker(Activity activity) {
        super(activity, Manifest.permission.WRITE_CONTACTS);
    }
}
