/*
 * Prompt dialog for the location permission, whose message joins a fixed lead-in with the
 * app-specific settings hint.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;

public class LocationPermissionDialog extends BasePermissionDialog {
    public LocationPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public LocationPermissionDialog(Activity activity, Callback callback) {
        super(activity, "位置权限申请", "需要开启位置权限，" + genGotoSettingContent(activity) + "。", callback);
    }
}
