/*
 * Keeps the terminal configuration json in a private preferences file and turns it back into a
 * TerminalConfig on each read; the profile check builds on that read.
 */
package com.talnetec.ixvaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.terminal.TerminalConfig;

/**
 * 保存和读取登录时取得的终端配置（json）
 */
public class TerminalConfigUtil {

    private static final String PREF_NAME = "terminal_config";
    private static final String KEY_CONFIG = "config_json";

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * json 为 null 时清除已保存的配置
     */
    public static void saveTerminalConfig(String json) {
        prefs().edit().putString(KEY_CONFIG, json).apply();
    }

    /**
     * 已保存的配置，没有时为 null
     */
    public static TerminalConfig getTerminalConfig() {
        String json = prefs().getString(KEY_CONFIG, null);
        // A missing key and an empty string both give null, so the parser never sees empty text.
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        // A new Gson parses the stored text on every call, so each caller gets a fresh object, and
        // edits to it are not saved.
        return new Gson().fromJson(json, TerminalConfig.class);
    }

    /**
     * 配置中是否有需要填写的个人资料项
     */
    public static boolean checkProfileInfoListNotNull() {
        TerminalConfig config = getTerminalConfig();
        // True only when a config exists and its profile item list is non-null with at least one
        // entry.
        return config != null && config.getProfileInfoConfigItems() != null
                && !config.getProfileInfoConfigItems().isEmpty();
    }
}
