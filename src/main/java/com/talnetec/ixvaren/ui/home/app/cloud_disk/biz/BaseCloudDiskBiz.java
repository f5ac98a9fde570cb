/*
 * Sends cloud disk API calls through the shared BaseBiz request method. The URL is built from the
 * cloud disk root address and the module and action names.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.biz;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.BaseBiz;

/**
 * 云盘服务器的请求：{云盘根地址}index.php/Api/{模块}/{动作}，带云盘的登录凭证 token
 * （由 UserBiz.login 取得），应答与应用服务器相同
 */
public class BaseCloudDiskBiz extends BaseBiz {

    protected static JsonElement get(String module, String action, String token, Object... params)
            throws BizFailure, ZYException {
        // The caller's params are name/value pairs in order, and the cloud token goes in as one
        // more pair named "token".
        return doRequest(null, false, buildRequestUrl(AppConfig.CLOUD_DISK_SERVER_ROOT_URL, module, action), null,
                HttpUtil.buildFromParams(params, "token", token));
    }
}
