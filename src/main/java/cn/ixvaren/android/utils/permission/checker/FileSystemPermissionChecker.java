/*
 * Permission checker for reading and writing external storage; a result counts as granted only
 * when both are granted.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.Manifest;
import android.app.Activity;

public class FileSystemPermissionChecker extends BasePermissionChecker{
    public FileSystemPermissionChecker(Activity activity) {
        super(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
