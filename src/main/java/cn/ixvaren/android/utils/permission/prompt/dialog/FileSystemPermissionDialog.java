/*
 * Prompt dialog for the file access permission; the one-argument constructor leaves the cancel
 * callback null.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;

public class FileSystemPermissionDialog extends BasePermissionDialog {
    public FileSystemPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public FileSystemPermissionDialog(Activity activity, Callback callback) {
        super(activity, "存取文件权限申请", "需要开启存取文件权限，" + genGotoSettingContent(activity) + "。", callback);
    }
}
