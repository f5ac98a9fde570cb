/*
 * Hands a scanned QR code to the server's ScanCodeApi module to be interpreted, and carries out
 * the follow-up actions of web login and meeting sign-in. Each follow-up action sends a parameter
 * string under the key parameter.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 扫码：由服务器识别二维码（action 与 parameter），以及扫码登录、会议签到
 */
public class ScanCodeBiz extends BaseBiz {

    public static final String MODULE_SCAN = "ScanCodeApi";

    /**
     * 识别二维码，返回 {"action": ..., "parameter": ...}
     */
    public static HashMap<String, String> process1(String qrCode) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_SCAN, "process", "qr_code", qrCode);
        // Gson fills a HashMap with string values, so a caller reads the action and parameter keys
        // from the returned map.
        return new Gson().fromJson(data, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    /**
     * 确认用本账号登录扫码的网页
     */
    public static void qrLogin(String parameter) throws BizFailure, ZYException {
        request(MODULE_SCAN, "qr_login", "parameter", parameter);
    }

    /**
     * 扫会议的签到码签到
     */
    public static void meetingSign(String parameter) throws BizFailure, ZYException {
        request(MODULE_SCAN, "meeting_sign", "parameter", parameter);
    }
}
