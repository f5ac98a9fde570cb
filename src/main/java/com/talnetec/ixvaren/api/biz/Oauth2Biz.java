/*
 * Exchanges a user's account and md5 password for an access Token. It posts to the Oauth2 module's
 * access_token action through doRequest with an explicitly built URL, together with the client id
 * from the app's string resources and the installation's device id. A failure whose code marks an
 * invalid device id is announced on the default EventBus and then rethrown, so the caller still
 * sees the failure.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.event.VerifyDeviceEvent;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;

import org.greenrobot.eventbus.EventBus;

/**
 * 以账号和密码取得应用服务器的 access token
 */
public class Oauth2Biz extends BaseBiz {

    public static final String MODULE_OAUTH2 = "Oauth2";

    /**
     * @param user 账号（学工号、用户名或手机号）和密码；密码以 md5 发送
     */
    public static Token accessToken(User user) throws BizFailure, ZYException {
        JsonElement jsonElement;
        try {
            jsonElement = doRequest(null, false, buildRequestUrl(MODULE_OAUTH2, "access_token"), null,
                    "username", user.getCode(), "password", user.getMd5Pwd(),
                    "client_id", App.getAppContext().getString(R.string.op_client_id),
                    "device_id", Installation.id(App.getAppContext()));
        } catch (BizFailure failure) {
            // Comparing from the constant side keeps a null failure code from throwing; such a
            // code simply does not match.
            if (AppConfig.CodeMsg.CODE_AUTH_INVALID_DEVICE_ID.equals(failure.getCode())) {
                // 登录界面打开设备验证页
                EventBus.getDefault().post(new VerifyDeviceEvent());
            }
            throw failure;
        }
        return new Gson().fromJson(jsonElement, Token.class);
    }
}
