/*
 * Prompt dialog with the same title and message as MicPermissionDialog, built through the same
 * base constructor.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;

public class SimpleMicPermissionDialog extends BasePermissionDialog {
    public SimpleMicPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public SimpleMicPermissionDialog(Activity activity, Callback callback) {
        super(activity, "麦克风权限申请", "需要开启麦克风权限，" + genGotoSettingContent(activity) + "。", callback);
    }
}
