/*
 * Starts activities with the platform fade transition, tells whether an activity can still show
 * dialogs, and hands an APK file to the system installer.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class ActivityUtil {

    /**
     * 界面仍可用于显示对话框：未在结束中，也未被销毁
     */
    public static boolean isActivityAvailable(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        // isDestroyed exists from API 17 on; older devices are judged by isFinishing alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Called right after startActivity so the fade applies to this transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param withAnim 是否使用默认的切换动画；为 false 时由调用者自行设置
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, boolean withAnim) {
        activity.startActivityForResult(intent, requestCode);
        if (withAnim) activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 调起系统安装界面安装 apk 文件
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
