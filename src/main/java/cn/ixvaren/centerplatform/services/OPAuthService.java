/*
 * Runs the authorization-code login against the OP server. auth opens the server's authorize page
 * in OPWebActivity with the custom scheme as redirect, LoginByAuthCodeSchemeProcessor catches that
 * redirect and calls getAuthInfoByAuthCode, and checkTokenOnline verifies a cached token later.
 * Every server call here goes through post, which sends the form to the configured host plus a
 * path and returns only the data element of the reply wrapper. IO failures become OPException,
 * while wrapper errors, including token-invalid handling, come from OPHttpResponse.getData.
 */
package cn.ixvaren.centerplatform.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.exceptions.OPTokenException;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;
import cn.ixvaren.centerplatform.utils.http.OPHttpClient;
import cn.ixvaren.centerplatform.web.OPWebActivity;
import cn.ixvaren.centerplatform.web.scheme_processor.impl.LoginByAuthCodeSchemeProcessor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.HashMap;

/**
 * OP授权：打开OP服务器的登录页（授权码方式），用授权码换取 access token，在线检查 token
 */
public class OPAuthService {

    /**
     * 打开登录页；登录成功后 OPWebActivity 以 RESULT_OK 结束，"auth_info" 为 OPAuthInfo
     */
    public static void auth(Activity activity, int requestCode) {
        OPConfig config = OPConfig.getInstance();
        // The host is joined directly to the path, so it must end with a slash; client_id and
        // redirect_uri are URL-encoded, and the same SCHEME_URL is sent again when the code is
        // exchanged.
        String url = config.getOpServerHost() + "oauth/authorize?response_type=code"
                + "&client_id=" + Uri.encode(config.getClientId())
                + "&redirect_uri=" + Uri.encode(LoginByAuthCodeSchemeProcessor.SCHEME_URL);
        Intent intent = new Intent(activity, OPWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "登录");
        // The outcome arrives in the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 用授权码换取 access token
     */
    public static OPAuthInfo getAuthInfoByAuthCode(String code) throws OPException {
        OPConfig config = OPConfig.getInstance();
        HashMap<Object, Object> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", config.getClientId());
        params.put("client_secret", config.getClientSecret());
        params.put("redirect_uri", LoginByAuthCodeSchemeProcessor.SCHEME_URL);
        // Gson maps the data element to OPAuthInfo; nothing is cached here, because the scheme
        // processor saves the result.
        return new Gson().fromJson(post("oauth/access_token", params), OPAuthInfo.class);
    }

    /**
     * 向OP服务器检查缓存的 token 是否仍然有效，无效时抛出 OPTokenException（并回调 OPAuthInvalidCallback）
     */
    public static void checkTokenOnline() throws OPException {
        OPAuthInfo authInfo = OPCacheUtil.getAuthInfo();
        if (authInfo == null) {
            throw new OPTokenException("未登录");
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("access_token", authInfo.getAccessToken());
        params.put("client_id", OPConfig.getInstance().getClientId());
        // The returned data is ignored, so success simply means no exception; a token-invalid
        // reply has already cleared the cache inside getData before it throws.
        post("oauth/check_token", params);
    }

    /**
     * POST 表单到 OP服务器的 path，返回应答的 data
     */
    static JsonElement post(String path, HashMap<Object, Object> params) throws OPException {
        try {
            return new OPHttpClient()
                    .url(OPConfig.getInstance().getOpServerHost() + path)
                    .params(params)
                    .request()
                    .getData();
        } catch (IOException e) {
            // Only IOException is wrapped here; the OPException subtypes thrown by getData pass
            // through unchanged.
            throw new OPException("网络连接失败", e);
        }
    }
}
