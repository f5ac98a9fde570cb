/*
 * Creates the two API objects, keeps them in registration order and exposes them to the DWebView.
 * handlerResult then forwards a native result to every API whose type list contains that type.
 */
package com.talnetec.ixvaren.dsbridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.DWebView;

/**
 * 把原生接口注册到网页：JsRuntimeApi 在默认命名空间，JsUserApi 在 "user" 命名空间；
 * 原生界面的结果按类型交给登记了该类型的接口。
 */
public class JsApiManager {

    private final List<BaseJsApi> apis = new ArrayList<BaseJsApi>();

    public JsApiManager(Context context, DWebView webView) {
        JsRuntimeApi runtimeApi = new JsRuntimeApi(context, this);
        JsUserApi userApi = new JsUserApi(context, this);
        apis.add(runtimeApi);
        apis.add(userApi);
        webView.addJavascriptObject(runtimeApi, null);
        webView.addJavascriptObject(userApi, "user");
    }

    /**
     * 原生界面（扫码、选图）结束后调用
     */
    public void handlerResult(String type, Object data, int result) {
        for (BaseJsApi api : apis) {
            // A type no API lists reaches none of them. A type listed by both reaches both, the
            // runtime API first.
            if (api.getNeedJsApiTypeList().contains(type)) {
                api.handlerResut(type, data, result);
            }
        }
    }
}
