/*
 * Lets page script call nativePageListener.close() to finish the hosting activity; OPJsManager
 * must have set context before the page calls it.
 */
package cn.ixvaren.centerplatform.web.js.common.impl;

import android.webkit.JavascriptInterface;

import cn.ixvaren.centerplatform.web.js.common.BaseOPJavascriptInterface;

/**
 * 网页调用原生页面的接口：window.nativePageListener
 */
public class OPNativePageJsInterface extends BaseOPJavascriptInterface {

    @Override
    public String getInterfaceName() {
        return "nativePageListener";
    }

    @JavascriptInterface
    public void close() {
        context.finish();
    }
}
