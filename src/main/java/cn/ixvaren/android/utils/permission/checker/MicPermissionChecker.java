/*
 * Permission checker for audio recording alone, with its behavior inherited unchanged from
 * BasePermissionChecker.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.Manifest;
import android.app.Activity;

public class MicPermissionChecker extends BasePermissionChecker {
    public MicPermissionChecker(Activity activity) {
        super(activity, Manifest.permission.RECORD_AUDIO);
    }
}
