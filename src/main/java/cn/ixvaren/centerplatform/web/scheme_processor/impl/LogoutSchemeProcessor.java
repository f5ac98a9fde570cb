/*
 * Handles the logout redirect by clearing cached auth, notifying the configured invalid-auth
 * callback with a fixed message and finishing the activity; the clearing and callback steps are
 * the same ones getData runs on a token-invalid reply.
 */
package cn.ixvaren.centerplatform.web.scheme_processor.impl;

import android.app.Activity;
import android.webkit.WebView;

import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;
import cn.ixvaren.centerplatform.web.scheme_processor.OPSchemeProcessor;

/**
 * 网页退出登录后跳转到 SCHEME_URL：清除授权信息，经 OPAuthInvalidCallback 通知应用，关闭网页
 */
public class LogoutSchemeProcessor implements OPSchemeProcessor {

    public static final String SCHEME_URL = "opauth://logout";

    @Override
    public boolean process(Activity activity, WebView webView, String url) {
        if (!url.startsWith(SCHEME_URL)) {
            return false;
        }
        OPCacheUtil.clearAuthInfo();
        OPConfig.OPAuthInvalidCallback callback = OPConfig.getInstance().getOpAuthInvalidCallback();
        if (callback != null) {
            callback.onAuthInvalid("已退出登录");
        }
        activity.finish();
        return true;
    }
}
