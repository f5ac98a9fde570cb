/*
 * Persists the single OPAuthInfo as a JSON string under one key in the default MMKV instance; the
 * services read the token through getAuthInfo, and the token-invalid and logout paths clear it.
 */
package cn.ixvaren.centerplatform.utils;

import cn.ixvaren.centerplatform.model.OPAuthInfo;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * 缓存：授权信息以json保存在MMKV中（OPConfig.init 初始化MMKV）
 */
public class OPCacheUtil {

    private static final String KEY_AUTH_INFO = "op_auth_info";

    public static OPAuthInfo getAuthInfo() {
        String json = MMKV.defaultMMKV().decodeString(KEY_AUTH_INFO);
        // An absent or empty value means not logged in and is returned as null.
        if (OPStringUtil.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, OPAuthInfo.class);
    }

    public static void saveAuthInfo(OPAuthInfo authInfo) {
        MMKV.defaultMMKV().encode(KEY_AUTH_INFO, new Gson().toJson(authInfo));
    }

    public static void clearAuthInfo() {
        MMKV.defaultMMKV().removeValueForKey(KEY_AUTH_INFO);
    }
}
