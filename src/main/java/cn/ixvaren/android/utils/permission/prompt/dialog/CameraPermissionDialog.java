/*
 * Prompt dialog for the camera permission, with a fixed title and a message ending in the settings
 * hint that names the app.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;

public class CameraPermissionDialog extends BasePermissionDialog {
    public CameraPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public CameraPermissionDialog(Activity activity, Callback callback) {
        super(activity, "相机权限申请", "需要开启相机权限，" + genGotoSettingContent(activity) + "。", callback);
    }
}
