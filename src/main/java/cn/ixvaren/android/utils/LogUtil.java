/*
 * Forwards debug, info and error messages to android.util.Log, checking the debug flag on every
 * call. String.valueOf makes a null message log as the text null.
 */
package cn.ixvaren.android.utils;

import android.util.Log;

import cn.ixvaren.config.Config;

/**
 * Writes to logcat only when cn.ixvaren.config.Config is initialised in debug mode.
 */
public class LogUtil {
    /**
     * Tag used by the one-argument e.
     */
    private static final String DEFAULT_TAG = "IXVAREN";

    public static void d(String tag, String msg) {
        if (isDebug()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug()) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug()) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug()) Log.e(tag, String.valueOf(msg), tr);
    }

    private static boolean isDebug() {
        try {
            // Evaluated on every call, so logging starts as soon as Config reports debug mode.
            return Config.getInstance().isDebugMode();
        } catch (IllegalStateException e) {
            // Config 尚未初始化
            return false;
        }
    }
}
