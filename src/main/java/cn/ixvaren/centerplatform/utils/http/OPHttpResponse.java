/*
 * Reads an OkHttp response's status and body text at construction and closes it, then unwraps the
 * server's JSON wrapper on demand. getData turns a non-200 status, an unparsable body or a failure
 * code into an OPException subtype and returns the data element only for the success code. The
 * token-invalid code also clears cached auth and notifies the configured callback before throwing.
 */
package cn.ixvaren.centerplatform.utils.http;

import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.exceptions.OPLogicException;
import cn.ixvaren.centerplatform.exceptions.OPTokenException;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Response;

/**
 * OP服务器的应答：HTTP状态码与应答体，应答体是包装 {"code":..., "msg":..., "data":...}
 */
public class OPHttpResponse {

    public static final String CODE_SUCCESS = "00000";
    /** access token 无效或过期 */
    public static final String CODE_TOKEN_INVALID = "10005";

    private final int code;
    private final String body;

    OPHttpResponse(Response response) throws IOException {
        code = response.code();
        try {
            // The body is read completely and the response closed in finally, so the connection is
            // released even if reading throws; a null body becomes an empty string.
            body = response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * 解析应答包装，返回data。token失效时清除缓存的授权信息并回调 OPConfig 的 OPAuthInvalidCallback
     */
    public JsonElement getData() throws OPException {
        if (code != 200) {
            // The status must be 200 before the wrapper is even read; for example, a 500 reply
            // becomes "HTTP 500".
            throw new OPException("HTTP " + code);
        }
        JsonObject result;
        try {
            // Non-JSON text, or JSON that is not an object (an empty body parses to JsonNull),
            // throws a RuntimeException here; every such case becomes one format error.
            result = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new OPException("应答格式错误", e);
        }
        // A missing code yields null, which matches neither constant and ends as OPLogicException.
        String resultCode = result.has("code") ? result.get("code").getAsString() : null;
        if (CODE_SUCCESS.equals(resultCode)) {
            return result.get("data");
        }
        // A missing or JSON-null msg becomes an empty message.
        String msg = result.has("msg") && !result.get("msg").isJsonNull() ? result.get("msg").getAsString() : "";
        if (CODE_TOKEN_INVALID.equals(resultCode)) {
            OPCacheUtil.clearAuthInfo();
            OPConfig.OPAuthInvalidCallback callback = OPConfig.getInstance().getOpAuthInvalidCallback();
            if (callback != null) {
                callback.onAuthInvalid(msg);
            }
            throw new OPTokenException(msg);
        }
        throw new OPLogicException(msg);
    }
}
