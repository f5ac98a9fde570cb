/*
 * Prompt dialog for the microphone permission; cancel reaches a callback only when the
 * two-argument constructor supplied one.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;

public class MicPermissionDialog extends BasePermissionDialog {
    public MicPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public MicPermissionDialog(Activity activity, Callback callback) {
        super(activity, "麦克风权限申请", "需要开启麦克风权限，" + genGotoSettingContent(activity) + "。", callback);
    }
}
