/*
 * Prompt dialog with the same title and message as CameraPermissionDialog, built through the same
 * base constructor.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;

public class SimpleCameraPermissionDialog extends BasePermissionDialog {
    public SimpleCameraPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public SimpleCameraPermissionDialog(Activity activity, Callback callback) {
        super(activity, "相机权限申请", "需要开启相机权限，" + genGotoSettingContent(activity) + "。", callback);
    }
}
