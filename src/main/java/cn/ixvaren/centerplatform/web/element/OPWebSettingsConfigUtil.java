/*
 * Applies one fixed WebSettings profile: JavaScript with automatic window opening, DOM storage and
 * database, default caching, pinch zoom without on-screen buttons, and a wide viewport fitted to
 * the screen.
 */
package cn.ixvaren.centerplatform.web.element;

import android.content.Context;
import android.webkit.WebSettings;

public class OPWebSettingsConfigUtil {

    public static void configWebSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 禁用密码保存
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode lets an HTTPS page load some insecure subresources, as the platform
        // decides, instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
