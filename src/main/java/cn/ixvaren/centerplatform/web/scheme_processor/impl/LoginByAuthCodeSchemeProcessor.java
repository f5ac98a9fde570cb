/*
 * Claims navigations to the login redirect scheme and completes the login. The code query
 * parameter is exchanged on a background task through OPAuthService, the result is cached through
 * OPCacheUtil, and the activity returns it as its result. A progress HUD is shown around the
 * exchange only when the host is a BaseOPActivity. The onOPLogicException hook shows the exception
 * message, onOPException shows a network hint, and neither closes the login page.
 */
package cn.ixvaren.centerplatform.web.scheme_processor.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ixvaren.centerplatform.activity.BaseOPActivity;
import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.centerplatform.task.OPBaseDataAsyncTask;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;
import cn.ixvaren.centerplatform.web.scheme_processor.OPSchemeProcessor;

/**
 * 登录页登录成功后跳转到 SCHEME_URL?code=授权码：用授权码换取 access token，缓存授权信息，
 * 以 RESULT_OK 和 "auth_info" 结束网页
 */
public class LoginByAuthCodeSchemeProcessor implements OPSchemeProcessor {

    /** 授权请求的 redirect_uri */
    public static final String SCHEME_URL = "opauth://login_by_auth_code";

    @Override
    public boolean process(final Activity activity, WebView webView, String url) {
        if (!url.startsWith(SCHEME_URL)) {
            return false;
        }
        final String code = Uri.parse(url).getQueryParameter("code");
        new OPBaseDataAsyncTask<OPAuthInfo>(activity) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (activity instanceof BaseOPActivity) {
                    ((BaseOPActivity) activity).getProgressHud("登录中…").show();
                }
            }

            @Override
            protected OPAuthInfo doExecute() throws OPException {
                OPAuthInfo authInfo = OPAuthService.getAuthInfoByAuthCode(code);
                // Saving happens on the background thread right after the exchange and before the
                // activity finishes, so later getAuthInfo calls see the new token.
                OPCacheUtil.saveAuthInfo(authInfo);
                return authInfo;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (activity instanceof BaseOPActivity) {
                    ((BaseOPActivity) activity).getProgressHud().hide();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onExecuteSucceeded(OPAuthInfo authInfo) {
                Intent data = new Intent();
                data.putExtra("auth_info", authInfo);
                // The Serializable OPAuthInfo goes back under auth_info to whoever started this
                // activity, such as a caller of OPAuthService.auth.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }

            @Override
            protected void onOPLogicException() {
                Toast.makeText(activity, mException.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onOPException() {
                Toast.makeText(activity, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }.execute();
        // true is returned at once, before the exchange completes, so the WebView never loads the
        // scheme URL.
        return true;
    }
}
