/*
 * Base for a group of native methods exposed to a web page. The constructor stores the context and
 * manager, then calls initNeedJsApiTypeList so the subclass can list the result types it waits
 * for; JsApiManager later dispatches results by those types. It also holds the page's config check
 * state and builds the JSON replies.
 */
package com.talnetec.ixvaren.dsbridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册到 DWebView 上供网页调用的一组原生接口。需要等待原生界面返回结果（如扫码）的接口，
 * 在 initNeedJsApiTypeList 中登记其类型，结果由 JsApiManager 交给 handlerResut。
 * 网页收到的结果形如 {"code": 1, "message": "...", "data": ...}，code 1 为成功。
 */
public abstract class BaseJsApi {

    protected Context context;
    protected JsApiManager jsMgr;
    protected List<String> needJsApiTypeList = new ArrayList<String>();

    /** 网页是否已通过 config 校验 */
    private boolean configResultStatus;
    private String configResult;

    public BaseJsApi(Context context, JsApiManager jsMgr) {
        this.context = context;
        this.jsMgr = jsMgr;
        // This runs before subclass field initializers. needJsApiTypeList is already created,
        // because base class fields initialize first.
        initNeedJsApiTypeList();
    }

    protected abstract void initNeedJsApiTypeList();

    /**
     * 原生界面返回 type 类型的结果：result 0 失败，1 成功，2 用户取消
     */
    public abstract void handlerResut(String type, Object data, int result);

    public List<String> getNeedJsApiTypeList() {
        return needJsApiTypeList;
    }

    /**
     * @param data 已是 json 的数据（如 "\"\""、对象、数组），其他文本（如组织名称）按字符串；为空时按空字符串
     */
    public static String buildResultMsg(int code, String message, String data) {
        // For example, null gives "data": "", Sales Dept is quoted to "Sales Dept", and {"a":1}
        // passes through unchanged. Text such as 42 or true is quoted too, since only a leading {,
        // [ or quote keeps data as it is.
        if (data == null || data.isEmpty()) {
            data = "\"\"";
        } else if (!data.startsWith("{") && !data.startsWith("[") && !data.startsWith("\"")) {
            data = org.json.JSONObject.quote(data);
        }
        return "{\"code\": " + code + ",\"message\": " + org.json.JSONObject.quote(message == null ? "" : message)
                + ",\"data\": " + data + "}";
    }

    public boolean isConfigResultStatus() {
        return configResultStatus;
    }

    public void setConfigResultStatus(boolean configResultStatus) {
        this.configResultStatus = configResultStatus;
    }

    public String getConfigResult() {
        return configResult;
    }

    public void setConfigResult(String configResult) {
        this.configResult = configResult;
    }
}
