/*
 * Hosts a WebView in a fragment that reads the "url" argument, configures the view, then either
 * hands non-web schemes to the system or loads the page with extra request headers.
 * onActivityCreated drives the sequence: it builds a Gson instance, runs init to set up settings
 * and both clients, adds a platform header and, for a logged-in user, an access token, loads, and
 * finally removes three named JavaScript interfaces. The WebViewClient routes link clicks the same
 * way as the first load and injects a bundled asset script after each finished page, while the
 * WebChromeClient drives a numeric progress bar. Subclasses can supply headers beforehand and
 * override needAddImageJs.
 */
package com.talnetec.ixvaren.util.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;
import com.talnetec.ixvaren.widget.NumberProgressBar;

import java.io.InputStream;
import java.util.HashMap;

public class WebFragment extends BaseFragment {
    /**
     * Same value as the platform's Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    protected String targetUrl;
    protected WebView webView;
    /**
     * Extra HTTP headers, passed only with the first loadUrl call; pages the WebView loads on its
     * own after a link click do not get them.
     */
    protected HashMap<String, String> header;
    protected Gson gson;
    /**
     * Keeps the URL exactly as the arguments gave it, after null became "".
     */
    protected String originalUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gson = new GsonBuilder()
                .setExclusionStrategies(GsonExclusion.instance)
                .create();

        // init must run first because it sets targetUrl and webView, which every step below uses.
        init();

        App.Logger.e("WebFragment", "FINAL_URL=" + targetUrl);

        // Created only if still null, so entries a subclass placed earlier are kept and gain the
        // two below.
        if (header == null) {
            header = new HashMap<>();
        }
        header.put("client-platform", "android");

        // 已登录时携带access-token加载
        if (App.getCurrentUser() != null) {
            header.put("access-token", AppLocalCache.getToken());
        }


        if (!StringUtil.isUrl(targetUrl) && targetUrl.contains("://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(targetUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            webView.loadUrl(targetUrl, header);
        }

        removeDangerousJs();
    }

    private void init() {
        // getArguments() must be non-null here; a missing "url" key is turned into "" just below.
        targetUrl = getArguments().getString("url");

        if (targetUrl == null) {
            targetUrl = "";
        }

        originalUrl = targetUrl;

        App.Logger.e("WebFragment", "INITIAL_URL=" + targetUrl);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        // The appended token lets served pages see that they run inside the app.
        settings.setUserAgentString(settings.getUserAgentString()
                + " Ixvaren/0.1 ");
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        // Pages bypass the HTTP cache on every load, while the app cache, DOM storage and database
        // enabled below still keep data under the activity's cache directory.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getActivity().getCacheDir().getAbsolutePath());

        settings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setDisplayZoomControls(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //根据屏幕密度设置合适的缩放大小
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        // Only the three classic densities are matched: 120 dpi gives CLOSE, 240 gives FAR, and
        // any other value, such as 320 or 480, keeps the MEDIUM default.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
        }
        settings.setDefaultZoom(density);
        webView.requestFocus();
        webView.requestFocusFromTouch();

        final NumberProgressBar npb = (NumberProgressBar) findViewById(R.id.npb_progress);
        // 设置webview视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Uses the default WebViewClient handling of certificate errors, which cancels the
                // load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                App.Logger.e("WebFragment", "shouldOverrideUrl=" + url);
                // 非http(s)的scheme以及tel:,mailto:,sms:交给系统处理
                if (!StringUtil.isUrl(url) && url.contains("://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the WebView from loading the URL itself.
                    return true;
                } else if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // false lets the WebView load http(s) and any other URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 在页面中添加js监听器
                if (needAddImageJs()) {
                    addOnPageEventListener(view);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on every update, so a new load brings it back; at 95 it
                // is shown and hidden again within the same call.
                npb.setVisibility(View.VISIBLE);
                // 显示网页加载的百分比
                npb.setProgress(newProgress);

                // 如果加载进度已经达到90，则隐藏进度条
                if (newProgress >= 90) {
                    npb.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * Detaches any Java objects registered under these three names, so page scripts can no longer
     * reach them.
     */
    protected void removeDangerousJs() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void addOnPageEventListener(WebView view) {
        try {
            InputStream in = getActivity().getAssets().open("eembed.js");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String js = new String(buffer);
            // The asset text is used as a format string; both of its placeholders receive the
            // server host followed by the path.
            String domain = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
            js = String.format(js, domain, domain);
            // A javascript: URL runs the script inside the page that is currently loaded.
            view.loadUrl("javascript:" + js);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Finishes the whole hosting activity, not only this fragment.
     */
    protected void close() {
        getActivity().finish();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_web;
    }

    /**
     * Subclasses return false to skip the asset script injection in onPageFinished.
     */
    protected boolean needAddImageJs() {
        return true;
    }
}
