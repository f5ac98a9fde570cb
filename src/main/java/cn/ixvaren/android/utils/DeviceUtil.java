/*
 * Reads this app's version code and name from PackageManager, and the display size in pixels from
 * the resource metrics.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * 当前应用的版本号(versionCode)，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前应用的版本名称(versionName)，取不到时为空字符串
     */
    public static String getVesionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 屏幕尺寸(像素)：pixel[0] 为宽，pixel[1] 为高
     */
    public static void getScreenSize(Context context, int[] pixel) {
        // pixel needs at least two elements; it is filled in place rather than returned.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        pixel[0] = dm.widthPixels;
        pixel[1] = dm.heightPixels;
    }

    /**
     * A missing package becomes null, which the callers turn into 0 or an empty name.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
