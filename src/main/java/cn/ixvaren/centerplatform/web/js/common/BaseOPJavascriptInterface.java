package cn.ixvaren.centerplatform.web.js.common;

import android.app.Activity;

import wendu.dsbridge.DWebView;

/**
 * 注入网页的 js 对象；OPJsManager 注入时设置 context 和 webView
 */
public abstract class BaseOPJavascriptInterface {

    protected Activity context;
    protected DWebView webView;

    /** 网页中 window 上的对象名 */
    public abstract String getInterfaceName();
}
