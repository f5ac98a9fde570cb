/*
 * Hands each interface object the activity and web view before registering it under its own name,
 * so calls from the page find those fields already set.
 */
package cn.ixvaren.centerplatform.web.js.common;

import android.app.Activity;

import wendu.dsbridge.DWebView;

public class OPJsManager {

    private final Activity activity;
    private final DWebView webView;

    public OPJsManager(Activity activity, DWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void addSCJs(BaseOPJavascriptInterface bopji) {
        bopji.context = activity;
        bopji.webView = webView;
        webView.addJavascriptInterface(bopji, bopji.getInterfaceName());
    }
}
