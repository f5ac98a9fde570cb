/*
 * Opens a custom web app in the inherited web screen. The app type and id are read from the intent
 * before super.onCreate, so the "app-id" header and isWebApp are set when the parent starts. The
 * header's right button reloads the page. For a logged-in user of a type 3 app, session cookies
 * are cleared and a user-id cookie is set on targetUrl.
 */
package com.talnetec.ixvaren.util.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义 APP 的入口
 */
public class WebAppActivity extends WebActivity {
	/**
	 * Defaults to 2 when the extra is missing; 3 turns on the cookies and turns off the image
	 * script.
	 */
	private int appType;
	private String appId;
	private HashMap<String,String> cookieContiner=new HashMap<>();
	private List<String> notAddUserInfoAppTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		appType = i.getIntExtra("app_type", 2);
		appId = i.getStringExtra("app_id");
		notAddUserInfoAppTitle=new ArrayList<>();
		notAddUserInfoAppTitle.add("上网认证");
		notAddUserInfoAppTitle.add("忘记密码");
		// header and isWebApp are set before super.onCreate runs.
		header=new HashMap<>();
		header.put("app-id",appId);
		isWebApp = true;
		super.onCreate(savedInstanceState);
		setHeaderRightBgRes(R.drawable.icon_refresh_selector);
	}

	@Override
	protected void onClickHeaderRight() {
		refresh();
	}

	@Override
	protected void close() {
		finish();
	}

	private void setWebViewCookieStr(CookieManager cookieManager, String url){
		try {
			// For user id 42 the value is think:["42"], which is URL-encoded below to
			// think%3A%5B%2242%22%5D.
			cookieContiner.put("Arcshare/uid", "think:[\""+ App.getCurrentUser().getId()+"\"]");

			for (Map.Entry<String, String> entry : cookieContiner.entrySet()) {
				String name = entry.getKey().toString();
				// 这里需要将cookie的值进行URLEncoder.encode，否则可能会出现汉字的问题
				String value = URLEncoder.encode(entry.getValue().toString(),
						"UTF-8");
				StringBuilder sbCookie = new StringBuilder();
				sbCookie.append(name.trim());
				sbCookie.append("=");
				sbCookie.append(value.trim());
				App.Logger.e("webview_cookie", sbCookie.toString());
				cookieManager.setCookie(url, sbCookie.toString());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void addCookies() {
		if (AppLocalCache.isLogin() && (appType == 3)) {
			CookieSyncManager.createInstance(this);
			final CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Removing session cookies runs asynchronously, so the cookie is set again in the
				// callback, after the removal, and then flushed.
				cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
					@Override
					public void onReceiveValue(Boolean value) {
						setWebViewCookieStr(cookieManager,targetUrl);
						cookieManager.flush();
					}
				});
				// Set now as well, so the page that loads next already sends them.
				setWebViewCookieStr(cookieManager,targetUrl);
			} else {
				// Before Lollipop the removal runs synchronously, so the cookie is set once and
				// written out with sync().
				cookieManager.removeSessionCookie();
				setWebViewCookieStr(cookieManager,targetUrl);
				CookieSyncManager.getInstance().sync();
			}
		}
	}



	@Override
	protected void processTargetUrl() {
	}

	@Override
	protected boolean needAddImageJs() {
		// The image script is added only for apps other than type 3.
		return appType != 3;
	}

}
