package com.talnetec.ixvaren.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetec.ixvaren.App;

/**
 * 应用的本地小数据缓存（SharedPreferences）：登录凭证与状态、屏幕尺寸、免责声明、
 * 消息草稿、各类消息组的提醒开关等。
 */
public class AppLocalCache {

    private static final String PREF_NAME = "app_local_cache";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_SCREEN_WIDTH = "screen_width";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";
    private static final String KEY_NEED_DISCLAIMER = "need_disclaimer";
    private static final String KEY_PROMPT_FILL_PROFILE = "prompt_fill_in_personal_profile";
    private static final String KEY_KEYBOARD_HEIGHT = "last_keyboard_height";
    private static final String KEY_CURRENT_ORG_ID = "current_org_id";
    private static final String KEY_SERVER_ORG_ID_MODIFIED = "server_org_id_modified";
    private static final String KEY_SCHOOL_CALENDAR = "school_calendar_info";
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_NO_INTERESTING_AD = "no_interesting_ad_list";
    private static final String PREFIX_MESSAGE_CACHE = "message_cache_";
    private static final String PREFIX_PL_NOTIFY = "pl_notify_";
    private static final String PREFIX_OSR_NOTIFY = "osr_notify_";
    private static final String PREFIX_MEETING_NOTIFY = "meeting_notify_";
    private static final String PREFIX_SERVING_NOTIFY = "serving_notify_";
    private static final String PREFIX_CLASSROOM_NOTIFY = "classroom_notify_";

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static void saveToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getPassword() {
        return prefs().getString(KEY_PASSWORD, "");
    }

    public static void savePassword(String password) {
        prefs().edit().putString(KEY_PASSWORD, password).apply();
    }

    public static boolean isLogin() {
        return prefs().getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setLogin() {
        prefs().edit().putBoolean(KEY_IS_LOGIN, true).apply();
    }

    /**
     * 退出登录时清除凭证、密码和登录状态
     */
    public static void clearLogin() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_PASSWORD).remove(KEY_IS_LOGIN).apply();
    }

    public static int getScreenWidth() {
        return prefs().getInt(KEY_SCREEN_WIDTH, 0);
    }

    public static void setScreenWidth(int width) {
        prefs().edit().putInt(KEY_SCREEN_WIDTH, width).apply();
    }

    public static int getScreenHeight() {
        return prefs().getInt(KEY_SCREEN_HEIGHT, 0);
    }

    public static void setScreenHeight(int height) {
        prefs().edit().putInt(KEY_SCREEN_HEIGHT, height).apply();
    }

    /**
     * 用户同意免责声明之前都需要显示
     */
    public static boolean needDisclaimer() {
        return prefs().getBoolean(KEY_NEED_DISCLAIMER, true);
    }

    public static void setNoLongerDisclaimer() {
        prefs().edit().putBoolean(KEY_NEED_DISCLAIMER, false).apply();
    }

    public static boolean needPromptFillInPersonalProfile() {
        return prefs().getBoolean(KEY_PROMPT_FILL_PROFILE, true);
    }

    /**
     * 用户看过并完成了个人资料填写后不再提示非必填项
     */
    public static void setNoLongerPromptFillInPersonalProfile() {
        prefs().edit().putBoolean(KEY_PROMPT_FILL_PROFILE, false).apply();
    }

    public static int getLastKeyboardHeight() {
        return prefs().getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    public static void saveLastKeyboardHeight(int height) {
        prefs().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    public static void saveCurrentOrgId(int orgId) {
        prefs().edit().putInt(KEY_CURRENT_ORG_ID, orgId).apply();
    }

    public static void saveServerOrgIdModified(boolean modified) {
        prefs().edit().putBoolean(KEY_SERVER_ORG_ID_MODIFIED, modified).apply();
    }

    public static void saveSchoolCalendarInfo(String info) {
        prefs().edit().putString(KEY_SCHOOL_CALENDAR, info).apply();
    }

    public static String getADConfig() {
        return prefs().getString(KEY_AD_CONFIG, "");
    }

    /**
     * 用户不感兴趣的广告id，形如 "1,5,"
     */
    public static String getNoInterestingADList() {
        return prefs().getString(KEY_NO_INTERESTING_AD, "");
    }

    /**
     * 某个消息组（category 为 MessageGroupDraftCategory 的值）的草稿，没有时为 null
     */
    public static String getMessageCache(int category, Object groupId) {
        return prefs().getString(PREFIX_MESSAGE_CACHE + category + "_" + groupId, null);
    }

    public static void saveMessageCache(int category, Object groupId, String content) {
        prefs().edit().putString(PREFIX_MESSAGE_CACHE + category + "_" + groupId, content).apply();
    }

    public static boolean getPlMessageIfNotify(int groupId) {
        return prefs().getBoolean(PREFIX_PL_NOTIFY + groupId, true);
    }

    public static void savePlMessageIfNotify(int groupId, boolean notify) {
        prefs().edit().putBoolean(PREFIX_PL_NOTIFY + groupId, notify).apply();
    }

    public static boolean getOneStepRelationIfNotify(String relationId) {
        return prefs().getBoolean(PREFIX_OSR_NOTIFY + relationId, true);
    }

    public static void saveOneStepRelationIfNotify(String relationId, boolean notify) {
        prefs().edit().putBoolean(PREFIX_OSR_NOTIFY + relationId, notify).apply();
    }

    public static boolean getMeetingIfNotify(int meetingId) {
        return prefs().getBoolean(PREFIX_MEETING_NOTIFY + meetingId, true);
    }

    public static void saveMeetingIfNotify(int meetingId, boolean notify) {
        prefs().edit().putBoolean(PREFIX_MEETING_NOTIFY + meetingId, notify).apply();
    }

    public static boolean getServingIfNotify(int servingId) {
        return prefs().getBoolean(PREFIX_SERVING_NOTIFY + servingId, true);
    }

    public static boolean getClassroomIfNotify(int classroomId) {
        return prefs().getBoolean(PREFIX_CLASSROOM_NOTIFY + classroomId, true);
    }
}
