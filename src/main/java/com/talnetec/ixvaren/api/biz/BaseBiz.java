/*
 * Shared HTTP layer for the Biz classes. Requests are POSTed to root + index.php/Api/module/action
 * after a connectivity check, with access_token and, when set, app_id added; uploads always carry
 * the token. parseResponse reads and closes the response, then parseResult unwraps the
 * code/msg/data envelope, returning data on success and otherwise throwing BizFailure with a
 * localized message, first posting OnPostLogoutEvent for expired or invalid credentials. I/O
 * errors become ZYException, timeouts OperationTimeOutException. The version-description calls GET
 * plain text and skip the envelope.
 */
package com.talnetec.ixvaren.api.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 业务请求基类。请求地址为 {根地址}index.php/Api/{模块}/{动作}，参数以 POST 表单发送；
 * 服务器以 {"code": ..., "msg": ..., "data": ...} 应答，code 为 AppConfig.CodeMsg 中的值。
 * 成功时返回 data，业务失败抛 BizFailure，网络或解析问题抛 ZYException。
 */
public class BaseBiz {

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_APP_ID = "app_id";

    /**
     * 当前打开的应用id；非空时随每个请求发送
     */
    public static String CURRENT_APP_ID;

    protected static String buildRequestUrl(String module, String action) {
        return buildRequestUrl(AppConfig.SERVER_ROOT_URL, module, action);
    }

    /**
     * Plain concatenation, so rootUrl must end with a slash; e.g. R/ with AssetApi and search
     * gives R/index.php/Api/AssetApi/search.
     */
    protected static String buildRequestUrl(String rootUrl, String module, String action) {
        return rootUrl + "index.php/Api/" + module + "/" + action;
    }

    /**
     * 以当前登录用户的凭证请求应用服务器
     */
    protected static JsonElement request(String module, String action, Object... params)
            throws BizFailure, ZYException {
        return doRequest(null, true, buildRequestUrl(module, action), null, params);
    }

    /**
     * @param client    为 null 时用默认 client
     * @param withToken 是否附加当前登录用户的 access_token
     */
    protected static JsonElement doRequest(OkHttpClient client, boolean withToken, String url,
                                           HashMap<String, Object> headers, Object... params)
            throws BizFailure, ZYException {
        // Connectivity is checked first so an offline call fails with NetWorkNotAvailableException
        // before any request is built.
        checkNetwork();
        Object[] allParams = params;
        if (withToken) {
            // The token is read at call time, so a new login applies from the next request on.
            allParams = HttpUtil.buildFromParams(allParams, KEY_ACCESS_TOKEN, App.getToken());
        }
        if (CURRENT_APP_ID != null) {
            allParams = HttpUtil.buildFromParams(allParams, KEY_APP_ID, CURRENT_APP_ID);
        }
        Response response;
        try {
            response = HttpUtil.post(client, url, headers, allParams);
        } catch (IOException e) {
            throw translate(e);
        }
        return parseResponse(response);
    }

    /**
     * 上传一个文件，附加当前登录用户的凭证
     */
    protected static JsonElement upload(String url, FormFile formFile, Object... params)
            throws BizFailure, ZYException {
        checkNetwork();
        // Unlike doRequest, uploads have no withToken flag and always add the token.
        Object[] allParams = HttpUtil.buildFromParams(params, KEY_ACCESS_TOKEN, App.getToken());
        if (CURRENT_APP_ID != null) {
            allParams = HttpUtil.buildFromParams(allParams, KEY_APP_ID, CURRENT_APP_ID);
        }
        Response response;
        try {
            response = HttpUtil.upload(url, formFile, null, allParams);
        } catch (IOException e) {
            throw translate(e);
        }
        return parseResponse(response);
    }

    /**
     * 解析应答包装，返回 data
     */
    protected static JsonElement parseResponse(Response response) throws BizFailure, ZYException {
        String body;
        try {
            // A non-2xx status fails as e.g. "HTTP 500"; the finally block closes the response on
            // every path, this throw included.
            if (!response.isSuccessful()) {
                throw new ZYException("HTTP " + response.code());
            }
            body = response.body().string();
        } catch (IOException e) {
            throw translate(e);
        } finally {
            response.close();
        }
        // Parsing happens after close because the body is already held as a string.
        return parseResult(body);
    }

    protected static JsonElement parseResult(String body) throws BizFailure, ZYException {
        JsonObject result;
        try {
            // Malformed JSON raises JsonParseException and a non-object such as an array raises
            // IllegalStateException; both become ZYException.
            result = JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ZYException(e);
        }
        // A missing or JSON-null code counts as failure; codes are compared as strings.
        String code = result.has("code") && !result.get("code").isJsonNull()
                ? result.get("code").getAsString() : AppConfig.CodeMsg.CODE_FAILURE;
        if (AppConfig.CodeMsg.CODE_SUCCESS.equals(code)) {
            // If data is absent, JsonObject.get yields null and the caller receives null.
            return result.get("data");
        }
        String msg = result.has("msg") && !result.get("msg").isJsonNull() ? result.get("msg").getAsString() : null;
        // Message order: a local string mapped to the code overrides the server msg, then the
        // server msg, then the generic failure text; a mapped value of 0 counts as unmapped.
        Integer msgRes = AppConfig.CodeMsg.codeMsgMap.get(code);
        if (msgRes != null && msgRes != 0) {
            msg = App.getAppContext().getString(msgRes);
        }
        if (msg == null || msg.isEmpty()) {
            msg = App.getAppContext().getString(R.string.opreation_failure);
        }
        if (AppConfig.CodeMsg.CODE_AUTH_EXPIRE.equals(code) || AppConfig.CodeMsg.CODE_AUTH_ERROR.equals(code)) {
            // 凭证失效：通知界面重新登录
            EventBus.getDefault().post(new OnPostLogoutEvent(msg));
        }
        // The code travels with the exception so callers can branch on it.
        throw new BizFailure(code, msg);
    }

    /**
     * 应用服务器上的新版本描述（json）
     */
    public static String getVersionDescription() throws ZYException {
        // Returns the raw body text, fetched without token or app id.
        return getText(AppConfig.VERSION_DETECTION_URL);
    }

    /**
     * 公共服务器上的新版本描述（json），应用服务器不可用时使用
     */
    public static String getVersionDescriptionFromPublicServer() throws ZYException {
        return getText(App.getAppContext().getString(R.string.public_version_url));
    }

    private static String getText(String url) throws ZYException {
        checkNetwork();
        try (Response response = HttpUtil.get(url, null)) {
            if (!response.isSuccessful()) {
                throw new ZYException("HTTP " + response.code());
            }
            return response.body().string();
        } catch (IOException e) {
            throw translate(e);
        }
    }

    protected static void checkNetwork() throws NetWorkNotAvailableException {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NetWorkNotAvailableException();
        }
    }

    protected static ZYException translate(IOException e) {
        // InterruptedIOException covers socket timeouts, which become OperationTimeOutException;
        // other I/O errors become a plain ZYException.
        if (e instanceof InterruptedIOException) {
            return new OperationTimeOutException(e);
        }
        return new ZYException(e);
    }
}
