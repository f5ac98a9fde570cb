/*
 * Static helpers that check runtime permissions without requesting them, and hand out request
 * codes from a shared, synchronized counter.
 */
package cn.ixvaren.android.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    private static int lastRequestId = 0;

    /**
     * 只检查、不申请：每一项权限都已授予时为 true
     */
    public static boolean checkPermissionsOnly(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 新的权限申请码：1 到 0xFFFF 循环(申请码只能用低 16 位)，永不为 0
     */
    public static synchronized int genRequestId() {
        // Example: after 0xFFFF comes 0xFFFF % 0xFFFF + 1 = 1. Starting from 0, the first code is
        // 1.
        lastRequestId = lastRequestId % 0xFFFF + 1;
        return lastRequestId;
    }
}
