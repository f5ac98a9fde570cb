/*
 * Fetches the terminal configuration right after login. It sends the new access token explicitly
 * under KEY_ACCESS_TOKEN through doRequest and returns the reply as JSON text for the caller to
 * parse.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 终端（本应用）的扩展功能配置
 */
public class TerminalBiz extends BaseBiz {

    public static final String MODULE_TERMINAL = "Terminal";

    /**
     * @param accessToken 刚登录取得、尚未缓存的凭证
     * @return 配置的 json（TerminalConfig）
     */
    public static String getTerminalConfig(String accessToken) throws BizFailure, ZYException {
        return doRequest(null, false, buildRequestUrl(MODULE_TERMINAL, "getConfig"), null,
                KEY_ACCESS_TOKEN, accessToken).toString();
    }
}
