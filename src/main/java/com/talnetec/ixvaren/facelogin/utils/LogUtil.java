/*
 * Passes the tag and message straight to android.util.Log at info level.
 */
package com.talnetec.ixvaren.facelogin.utils;

import android.util.Log;

/**
 * 人脸登录的日志
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
