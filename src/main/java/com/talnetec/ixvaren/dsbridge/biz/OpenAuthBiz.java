/*
 * Calls module "OpenAuthApi" through BaseBiz.request. checkSign takes the same seven values that
 * ConfigResult carries.
 */
package com.talnetec.ixvaren.dsbridge.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.talnetec.ixvaren.api.biz.BaseBiz;

/**
 * 开放授权：网页应用的签名校验与免登授权码
 */
public class OpenAuthBiz extends BaseBiz {

    public static final String MODULE_OPEN_AUTH = "OpenAuthApi";

    /**
     * 校验网页应用的签名，返回其所属组织的名称
     */
    public static String checkSign(int orgId, String clientId, String noncestr, String timestamp,
                                   String url, String signature, String type) throws BizFailure, ZYException {
        JsonElement result = request(MODULE_OPEN_AUTH, "checkSign", "org_id", orgId, "client_id", clientId,
                "noncestr", noncestr, "timestamp", timestamp, "url", url, "signature", signature, "type", type);
        // getAsString needs the reply to be a JSON primitive, here the organization name.
        return result.getAsString();
    }

    /**
     * 为当前用户申请免登授权码，返回 json 文本，如 {"code": "..."}
     */
    public static String requestAuthCode(int userId, int orgId) throws BizFailure, ZYException {
        JsonElement result = request(MODULE_OPEN_AUTH, "requestAuthCode", "user_id", userId, "org_id", orgId);
        // toString yields JSON text starting with {, which buildResultMsg passes through as an
        // object rather than quoting it.
        return result.toString();
    }
}
