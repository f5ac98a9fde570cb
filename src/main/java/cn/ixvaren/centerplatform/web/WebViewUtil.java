/*
 * Static WebView helpers: removing named JavaScript interfaces from a WebView, and writing a
 * cookie through the process-wide CookieManager.
 */
package cn.ixvaren.centerplatform.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

class WebViewUtil {

    /**
     * 漏洞修复，移除系统注入的js对象
     */
    static void removeDangerousJs(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    static void addCookie(Context context, String url, String name, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, name + "=" + value);
        // flush writes the cookie to persistent storage right away instead of waiting for the
        // periodic sync.
        cookieManager.flush();
    }
}
