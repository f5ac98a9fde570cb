/*
 * Error-level logging gated on OPConfig debug mode; String.valueOf turns a null message into
 * "null".
 */
package cn.ixvaren.centerplatform.utils;

import android.util.Log;

import cn.ixvaren.centerplatform.config.OPConfig;

/**
 * 日志：只在OPConfig的调试模式下输出
 */
public class OPLogUtil {

    public static void e(String tag, String msg) {
        if (OPConfig.getInstance().isDebugMode()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
