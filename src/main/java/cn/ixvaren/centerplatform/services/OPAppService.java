/*
 * Reads the cached access token and uses it in two ways: to fetch the current user's app list
 * through OPAuthService.post, and to append it to URLs on the OP server host so the page can
 * identify the user. Both depend on auth info already saved by the login flow.
 */
package cn.ixvaren.centerplatform.services;

import android.net.Uri;

import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.exceptions.OPTokenException;
import cn.ixvaren.centerplatform.model.OPApp;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * OP平台的应用
 */
public class OPAppService {

    /**
     * 当前用户可用的OP应用
     */
    public static List<OPApp> getOPAppList() throws OPException {
        OPAuthInfo authInfo = OPCacheUtil.getAuthInfo();
        if (authInfo == null) {
            throw new OPTokenException("未登录");
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("access_token", authInfo.getAccessToken());
        params.put("client_id", OPConfig.getInstance().getClientId());
        // post returns only the wrapper's data element, which Gson maps to a list of OPApp; the
        // anonymous TypeToken subclass keeps the generic element type at runtime.
        return new Gson().fromJson(OPAuthService.post("app/list", params),
                new TypeToken<List<OPApp>>() {
                }.getType());
    }

    /**
     * OP服务器上的网页地址带上 access token，网页据此识别用户；其他地址不变
     */
    public static String processUrl(String url) {
        OPAuthInfo authInfo = OPCacheUtil.getAuthInfo();
        if (url == null || authInfo == null || !url.startsWith(OPConfig.getInstance().getOpServerHost())) {
            return url;
        }
        // Example: <host>page becomes <host>page?access_token=T, and <host>page?a=1 becomes
        // <host>page?a=1&access_token=T, with the token URL-encoded.
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(authInfo.getAccessToken());
    }
}
