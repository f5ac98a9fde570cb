/*
 * Registers DSBridge API objects on the DWebView under each object's namespace, which prefixes the
 * page's method calls.
 */
package cn.ixvaren.centerplatform.web.js.dsbridge;

import android.app.Activity;

import wendu.dsbridge.DWebView;

public class OPDSJsManager {

    private final DWebView webView;

    public OPDSJsManager(Activity activity, DWebView webView) {
        this.webView = webView;
    }

    public void addDSJs(BaseOPDsJavascriptInterface bopdji) {
        webView.addJavascriptObject(bopdji, bopdji.getNamespace());
    }
}
