/*
 * Static accessors over one private SharedPreferences file named by AppConfig.CACHE_TEACHING_NAME,
 * fetched through the application context on every call. Writes use apply(), so they reach disk
 * asynchronously but later reads see them at once.
 */
package com.talnetec.ixvaren.ui.teaching.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;

/**
 * 教学模块的本地设置：教学平台的token、各课程消息的提醒开关
 */
public class TeachingPreference {

    private static final String KEY_TOKEN = "token";
    /**
     * Per-course keys are this prefix plus the decimal course id; course 42 uses
     * course_message_notify_42.
     */
    private static final String PREFIX_COURSE_NOTIFY = "course_message_notify_";

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(AppConfig.CACHE_TEACHING_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        // Returns null until a token has been saved. Saving null through saveToken removes the
        // key, so this returns null again.
        return prefs().getString(KEY_TOKEN, null);
    }

    public static void saveToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * 课程新消息是否提醒，默认提醒
     */
    public static boolean getCourseMessageIfNotify(long courseId) {
        return prefs().getBoolean(PREFIX_COURSE_NOTIFY + courseId, true);
    }

    public static void saveCourseMessageIfNotify(long courseId, boolean notify) {
        prefs().edit().putBoolean(PREFIX_COURSE_NOTIFY + courseId, notify).apply();
    }
}
