/*
 * Sends education API calls through the shared BaseBiz request method. The URL is built from the
 * education root address and the module and action names, and the caller's name/value params are
 * passed along unchanged.
 */
package com.talnetec.ixvaren.ui.home.app.education.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.BaseBiz;

/**
 * 教务服务器的请求：{教务根地址}index.php/Api/{模块}/{动作}，带当前登录用户的 access_token，
 * 应答与应用服务器相同
 */
public class BaseEducationBiz extends BaseBiz {

    protected static JsonElement get(String module, String action, Object... params)
            throws BizFailure, ZYException {
        return doRequest(null, true, buildRequestUrl(AppConfig.EDUCATION_SERVER_ROOT_URL, module, action), null,
                params);
    }
}
