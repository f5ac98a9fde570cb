/*
 * Shows a web page inside the app with a header bar, a progress bar and a close button, and
 * connects the page to native features. onCreate reads the launch intent in init, sets up the web
 * view and its clients, then loads the target address, after an auth code request when a header is
 * wanted. Page script reaches native code through WebAppInterface and ImageJavascriptInterface.
 * Scans, image picks and other actions come back as EventBus events that call script functions in
 * the page. Location fixes, scan callback names and the refresh-on-resume flag are kept in fields,
 * so these hand-offs depend on the order in which the calls arrive.
 */
package com.talnetec.ixvaren.util.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.IntentUtil;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.LocationPermissionChecker;
import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.dsbridge.JsApiManager;
import com.talnetec.ixvaren.dsbridge.JsRuntimeApi;
import com.talnetec.ixvaren.dsbridge.biz.OpenAuthBiz;
import com.talnetec.ixvaren.dsbridge.event.CloseWebDSBridgeActivityEvent;
import com.talnetec.ixvaren.dsbridge.event.OpenScannerActivityEvent;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.AppInfo;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.DeviceInfo;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.OrganizationSelectActivity;
import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanNodeInfoActivity;
import com.talnetec.ixvaren.ui.home.app.freshman.event.UpdateFreshmanWebPageEvent;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.ixvaren.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.ixvaren.ui.message.osr.OneStepRelationMessageListActivity;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;
import com.talnetec.ixvaren.util.location.RxLocationTool;
import com.talnetec.ixvaren.util.ui.model.ConsultAction;
import com.talnetec.ixvaren.widget.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * Subclasses can change behaviour through the hooks processTargetUrl, needAddImageJs,
 * onPageFinished, clearWebViewCache, addCookies and close. All of them are called from the flow in
 * onCreate and the web view clients.
 */
public class WebActivity extends BaseHeaderActivity {

    /**
     * Full-size layout params used both for the fullscreen holder and for the video view inside
     * it.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
            .MATCH_PARENT);
    /**
     * Read only in onPause; while true, pausing the activity leaves the web view running.
     */
    private boolean isSelectingImage;

    /**
     * While false, and unless the intent asked for the serving detail, init puts the
     * serving-detail icon on the header's right button.
     */
    protected boolean isWebApp = false;

    private boolean needHeader = false;

    /**
     * 判断是否自定义导航的，自定义导航不显示白色头部
     */
    private boolean isNavigateSelf = false;

    // 目标URL
    protected String targetUrl;
    // 原始URL
    protected String originalUrl;

    /**
     * Title from the intent, or "" when none was passed. When it is empty, the page's own title is
     * shown instead.
     */
    protected String title;
    protected DWebView webView;
    protected NumberProgressBar npb;
    protected ImageView ivClose;

    /**
     * Video view that the page put into fullscreen; non-null exactly while the fullscreen holder
     * is attached.
     */
    private View customView;
    /**
     * Black holder added to the window's decor view for fullscreen video; removed and set to null
     * in hideCustomView.
     */
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Upload callback for the older file chooser hooks, which take a single Uri; at most one of
     * this and mFilePathCallback5 is expected to be pending.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    /**
     * Upload callback from onShowFileChooser, which takes an array of Uris.
     */
    private ValueCallback<Uri[]> mFilePathCallback5;
    /**
     * Id returned by SelectImageUtil for the latest pick request; image events carrying any other
     * id are ignored.
     */
    private long requesterId;

    protected boolean showServingDetail;

    /**
     * Request headers sent with every loadUrl of the target page; onCreate adds the platform and,
     * for a signed-in user, the access token.
     */
    protected HashMap<String, String> header;
    /**
     * Gson with GsonExclusion applied, used for device, app and location payloads sent to page
     * script.
     */
    protected Gson gson;

    /**
     * Set when a native screen opened from the page may change freshman progress; onResume clears
     * it and calls the page's update function once.
     */
    private boolean needUpdateFreshmanProcessData;

    private LocationPermissionChecker locationPermissionChecker;
    private RxLocationTool.OnLocationChangeListener locationListener;
    /**
     * From the intent extra need_open_location; when true, init starts location right away with no
     * script callback.
     */
    private boolean needOpenLocation;
    /**
     * Name of the script function that receives the result of the next openScan scan.
     */
    private String openScanCallBackName;

    /**
     * Last fix as decimal strings, copied from locationMap; null until a fix arrives, and sent
     * along with scan results.
     */
    private String longitude;
    private String latitude;

    /**
     * Reused for every fix, so it always holds the latest latitude and longitude.
     */
    private HashMap<String, String> locationMap = new HashMap<>();

    /**
     * Starts the page without the auth-code header; needHeader then defaults to false in init.
     */
    public static void start(Context context, String url, String title) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        context.startActivity(i);
    }

    /**
     * needHeader true makes onCreate fetch an auth code and add it as a request header before
     * loading.
     */
    public static void start(Context context, boolean needHeader, String url, String title) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("web_dsbridge_need_header", needHeader);
        context.startActivity(i);
    }

    /**
     * The order matters: the layout must be set before init looks up views, and init must finish
     * before processTargetUrl can read or rewrite targetUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Built before init, because init may start location, and each fix is serialized with this
        // gson.
        gson = new GsonBuilder().setExclusionStrategies(GsonExclusion.instance).create();
        init();
        // Subclass hook; it runs after originalUrl has been saved, so share, copy and
        // open-in-browser keep using the address from the intent.
        processTargetUrl();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && AppConfig.IS_SUPPORT_HTTPS_REQUEST
                && StringUtil.isUrl(targetUrl)
                && targetUrl.contains(AppConfig.SERVER_HOST)
                && targetUrl.startsWith("http://"))
            targetUrl = targetUrl.replace("http://", "https://");

        App.Logger.e("WebActivity", "FINAL_URL=" + targetUrl);

        // Both hooks are empty here and run before any load, so a subclass can clear state or set
        // cookies in time.
        clearWebViewCache();
        addCookies();
        if (header == null)
            header = new HashMap<>();
        // Headers are only passed to the loadUrl calls made with this map. Links the page follows
        // on its own do not carry them.
        header.put("client-platform", "android");
        if (App.getCurrentUser() != null)
            header.put("access-token", AppLocalCache.getToken());

        // An address with a scheme separator that StringUtil.isUrl rejects is given to the system
        // as a VIEW intent. If no app takes it, a toast is shown and the activity closes. If an
        // app does take it, this activity stays open with a blank web view.
        if (!StringUtil.isUrl(targetUrl) && targetUrl.contains("://")) {
            try {
                npb.setVisibility(View.GONE);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                App.Logger.t(this, R.string.no_browser);
                finish();
            }
        } else {
            // With a header wanted, the load waits for the auth-code request, and
            // getFreeLoginCode's callbacks do the loadUrl.
            if (needHeader) {
                if (header == null)
                    header = new HashMap<>();
                getFreeLoginCode();
            } else
                webView.loadUrl(targetUrl, header);
        }

        // Created after the first loadUrl call. Scan results for JsRuntimeApi.TYPE_SCAN are routed
        // through this object in HandleScanResultEvent.
        jsApiManager = new JsApiManager(this, webView);
        addJs();
        // Runs after addJs, so the interfaces added by this class stay in place, and the three
        // names removed there are not among them.
        removeDangerousJs();
    }

    /**
     * Asks OpenAuthBiz for an auth code for the current user and default organization, then loads
     * targetUrl with it in the Ixvaren-Auth-Code header. A reply that is not JSON or has no "code"
     * key gives "" and still counts as success. When the task fails, the page loads with an empty
     * code, so it is loaded in every case. This needs a signed-in user, since getCurrentUser is
     * dereferenced.
     */
    private void getFreeLoginCode() {
        new BizDataAsyncTask<String>(true, getSimpleLoadingView()) {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String result = OpenAuthBiz.requestAuthCode(App.getCurrentUser().getId(),
                        App.getCurrentUser().getDefaultOrgId());
                String code = "";
                try {
                    JSONObject json = new JSONObject(result);
                    code = json.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return code;
            }

            @Override
            protected void onPostExecute(Boolean succcess) {
                super.onPostExecute(succcess);
                if (!succcess) {
                    header.put("Ixvaren-Auth-Code", "");
                    Log.e("页面地址Header", "");
                    webView.loadUrl(targetUrl, header);
                }
            }

            @Override
            protected void onExecuteSucceeded(String code) {
                header.put("Ixvaren-Auth-Code", code);
                webView.loadUrl(targetUrl, header);
            }
        }.execute();
    }

    /**
     * Reads every launch option from the intent and configures the web view's settings, clients
     * and download handling. It does not load anything; onCreate does that afterwards.
     */
    private void init() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent i = getIntent();
        // Location starts before the web view is looked up. With a null callback, fixes are only
        // stored in locationMap and the fields, not pushed to the page.
        needOpenLocation = i.getBooleanExtra("need_open_location", false);
        if (needOpenLocation) {
            startLocation(null);
        }
        // Custom-navigation pages hide the whole header bar, which also hides the back and
        // more-actions buttons.
        isNavigateSelf = i.getBooleanExtra("is_navigate_self", false);
        if (isNavigateSelf) {
            rlHeader.setVisibility(View.GONE);
        }
        // A missing url extra becomes "", so later contains and startsWith calls never see null.
        targetUrl = i.getStringExtra("url");
        if (targetUrl == null)
            targetUrl = "";
        // Kept unchanged so that later rewrites of targetUrl, by processTargetUrl or the https
        // switch, do not affect sharing or copying.
        originalUrl = targetUrl;
        App.Logger.e("WebActivity", "INITIAL_URL=" + targetUrl);
        title = i.getStringExtra("title");
        if (title == null)
            title = "";
        needHeader = i.getBooleanExtra("web_dsbridge_need_header", false);
        showServingDetail = i.getBooleanExtra("show_serving_detail", false);
        // Without this icon the right header button has no image, though onClickHeaderRight still
        // opens the action menu.
        if (!isWebApp && !showServingDetail)
            setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

        webView = (DWebView) findViewById(R.id.webview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static switch, so it turns remote debugging off for every web view in the
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        // 更改用户Agent
        settings.setUserAgentString(settings.getUserAgentString() + " CORP/www.corp.example Ixvaren/0.1 ");
        // 禁用密码
        settings.setSavePassword(false);
        // 是否支持缩放？
        settings.setSupportZoom(true);
        // With LOAD_DEFAULT, cached content is used according to the normal HTTP cache rules.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置html5缓存
        settings.setAppCacheEnabled(true);
        // The storage and database settings let HTML5 pages keep data; both paths point to the
        // app's cache directory, so clearing the cache removes that data too.
        settings.setDomStorageEnabled(true);// HTML5 of localStorage support
        settings.setAppCachePath(getCacheDir().getAbsolutePath());// Application
        // Caches
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getCacheDir().getAbsolutePath());// WebSQL/HTML5
        // Client-Side Database

        // 补充，开启缩放
        // 支持显示放大缩小按钮
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden where the platform allows
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setDisplayZoomControls(false);
        }
        // Lollipop and later block mixed content by default; compatibility mode allows some http
        // resources on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Pages are laid out at their viewport width and then scaled to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        /*
        在app第一次加载网页的时候, 字体显示很小, 用下面一句代码来设置初始字体缩放比例
        */
        WebSettings.ZoomDensity zoomM = WebSettings.ZoomDensity.MEDIUM;
        // Picks the initial zoom from screen density: low density gets CLOSE and high density gets
        // FAR. Medium and all other densities, such as xhdpi, keep MEDIUM.
        int density = getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomM = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomM = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomM = WebSettings.ZoomDensity.FAR;
                break;
        }
        settings.setDefaultZoom(zoomM);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        tvHeaderCenter.setText(title);

        // Must be found before the first page load, because onProgressChanged and the intent
        // branch in onCreate use it.
        npb = (NumberProgressBar) findViewById(R.id.npb_progress);

        // Intercepts link navigation, updates the header when a page finishes, and calls the
        // subclass hook.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Returning true means the app handled the link and the web view will not load it;
            // false lets the web view load it as normal.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                App.Logger.e("WebActivity", "shouldOverrideUrl=" + url);
                if (!StringUtil.isUrl(url) && url.contains("://")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("tel:")
                        || url.startsWith("mailto:")
                        || url.startsWith("sms:")) {
                    // tel:, mailto: and sms: have no "://", so they miss the branch above and are
                    // handed to the dialer, mail or SMS apps here.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            // Sets the header layout from the history state, injects the image script, and fills
            // in a title when none was given.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When there is back history, the close button is shown, and the title's side
                // margins grow from 50 to 80 dp to make room for it.
                if (webView.canGoBack()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHeaderCenter
                            .getLayoutParams();
                    params.setMargins(DensityUtil.dip2px(WebActivity.this, 80), 0, DensityUtil
                            .dip2px(WebActivity.this, 80), 0);
                    tvHeaderCenter.setLayoutParams(params);
                    ivClose.setVisibility(View.VISIBLE);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHeaderCenter
                            .getLayoutParams();
                    params.setMargins(DensityUtil.dip2px(WebActivity.this, 50), 0, DensityUtil
                            .dip2px(WebActivity.this, 50), 0);
                    tvHeaderCenter.setLayoutParams(params);
                    ivClose.setVisibility(View.GONE);
                }
                // The script is injected again on every finished page, because each new document
                // starts without it.
                if (needAddImageJs()) {
                    addOnPageEventListener(view);
                }

                // Only runs when the intent gave no title; otherwise the given title stays.
                if (StringUtil.isEmpty(title)) {
                    // 兼容Android4.4以上的webView
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript returns the result as a JSON string literal, such as
                        // "\"News\"". That is why the quotes are removed below. The script returns
                        // "" when there is no title element or more than one, which ends up as an
                        // empty value and leaves the header unchanged.
                        webView.evaluateJavascript("(function() { " +
                                        "var titles = document.getElementsByTagName(\"title\");" +
                                        "if (titles == null || titles.length != 1) return \"\";" +
                                        "return titles[0].textContent; })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        value = value.replace("\"", "");
                                        if (!StringUtil.isEmpty(value) && !StringUtil.isUrl(value)) {
                                            tvHeaderCenter.setText(value);
                                            App.Logger.e("DevTitleLog", "" + value);
                                        }
                                    }
                                });
                    } else {
                        // Before KitKat there is no evaluateJavascript, so the web view's own
                        // title is used.
                        String webTitle = view.getTitle();
                        if (webTitle != null && webTitle.length() > 0) {
                            tvHeaderCenter.setText(webTitle);
                            App.Logger.e("DevTitleLog", "" + webTitle);
                        }
                    }
                }

                WebActivity.this.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

        });

        // Handles fullscreen video, file uploads, titles and load progress.
        webView.setWebChromeClient(new WebChromeClient() {

            // An empty full-size frame, where -1 means MATCH_PARENT, is shown while video loads.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(WebActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            // The three openFileChooser methods have no @Override: older WebView versions call
            // them by name. Each one records the callback, opens the single-image picker and saves
            // its request id; the result comes back through OnSelectImageSingleEvent or
            // OnSelectImageCancelEvent.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                App.Logger.e("----------------------", "openFileChooser(1)");

                mFilePathCallback4 = uploadFile;

                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            // The raw ValueCallback is stored in the Uri-typed field, so it receives a single Uri
            // too.
            public void openFileChooser(ValueCallback uploadFile,
                                        String acceptType) {
                App.Logger.e("----------------------", "openFileChooser(2)");

                mFilePathCallback4 = uploadFile;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType, String capture) {
                App.Logger.e("----------------------", "openFileChooser(3)");

                mFilePathCallback4 = uploadFile;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            // Returning true promises that the callback will be answered. The cancel handler
            // answers with null, which lets the page open a chooser again.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                App.Logger.e("----------------------", "openFileChooser(4)");

                mFilePathCallback5 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
                return true;
            }

            // Used only when no title came from outside; titles that look like addresses are
            // skipped, so a raw URL does not end up in the header.
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // 如果没有从外部定义title 则显示网页中的
                if (TextUtils.isEmpty(WebActivity.this.title)) {
                    if (title != null && !StringUtil.isUrl(title)) {
                        tvHeaderCenter.setText(title);
                    }
                }
            }

            // The bar shows at least 20 and hides at 90 or more. For example, a reported 5 is
            // drawn as 20, 60 is drawn as 60, and 95 hides the bar.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                npb.setVisibility(View.VISIBLE);
                if (progress <= 20)
                    progress = 20;
                npb.setProgress(progress);
                if (progress >= 90)
                    npb.setVisibility(View.GONE);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

        });

        // Every download is handed to another app as a VIEW intent on its URL. The user agent,
        // content type and length are not used.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    App.Logger.t(WebActivity.this, R.string.no_browser);
                }
            }

        });

    }

    /**
     * Empty hook; a subclass may rewrite targetUrl here before the https switch and the load.
     */
    protected void processTargetUrl() {

    }

    /**
     * Controls both adding onPageEventListener in addJs and injecting the script in
     * onPageFinished; a subclass should keep the two in step by returning the same value each
     * time.
     */
    protected boolean needAddImageJs() {
        return true;
    }

    /**
     * Puts the page's video view into a black holder that covers the window, then hides the status
     * bar.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Only one custom view is shown at a time. A second request is ended at once through
            // its own callback, and the first stays on screen.
            callback.onCustomViewHidden();
            return;
        }

        // 1. Stash the current state
        customView = view;

        // 2. Stash the custom view callback
        customViewCallback = callback;

        // 3. Add the custom view to the view hierarchy
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The holder absorbs touches, so nothing under it reacts while video is fullscreen.
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);

        // 4. Change the state of the window
        setStatusBarVisibility(false);
    }

    /**
     * Undoes showCustomView. It does nothing if no view is showing, which makes a second call
     * harmless.
     */
    @SuppressLint("NewApi")
    private void hideCustomView() {
        if (customView == null)
            return;

        // 1. Restore the state
        setStatusBarVisibility(true);

        // 2. Remove the custom view
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // Removing the holder also detaches the video view inside it; the callback is told only
        // after this has been done.
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;

        // 3. Call the custom view callback
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * setFlags with FLAG_FULLSCREEN as the mask: passing 0 clears only that flag, and passing the
     * flag sets it. Other window flags are left alone.
     */
    private void setStatusBarVisibility(boolean showStatusBar) {
        int newUiOptions = showStatusBar ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(newUiOptions, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Empty hook, called at the end of the client's onPageFinished after the header and title
     * work.
     */
    protected void onPageFinished(WebView view, String url) {

    }

    /**
     * Pausing the web view stops its timers and media, but this is skipped while an image pick is
     * marked as running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!isSelectingImage)
                webView.onPause();
        }
    }

    /**
     * The flag is cleared before the script call, so the page's updateFreshmanProcessData runs
     * once for each return from the native screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }

        if (needUpdateFreshmanProcessData) {
            needUpdateFreshmanProcessData = false;
            webView.loadUrl("javascript:updateFreshmanProcessData()");
        }

    }


    /**
     * Location is unregistered first, so no fix arrives after this. Loading about:blank before
     * destroy stops the current page.
     */
    @Override
    protected void onDestroy() {
        RxLocationTool.unRegisterLocation();
        super.onDestroy();
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    /**
     * Empty hook, run before the first load.
     */
    public void clearWebViewCache() {
    }

    /**
     * Adds the native bridges under the global names that page script uses: nativePageListener,
     * and onPageEventListener when image handling is on.
     */
    protected void addJs() {

        webView.addJavascriptInterface(new WebAppInterface(), "nativePageListener");

        if (needAddImageJs()) {
            webView.addJavascriptInterface(new ImageJavascriptInterface(this), "onPageEventListener");
        }
    }

    /**
     * Loads the eembed.js asset into memory and runs it in the page as a javascript: URL. The file
     * is used as a format string with two placeholders, both filled with SERVER_HOST plus
     * SERVER_PATH, so any literal percent sign in it must be written as %%. A read error is logged
     * and the page keeps working without the script.
     */
    private void addOnPageEventListener(WebView view) {
        try {
            InputStream is = getAssets().open(
                    "eembed.js");
            // The buffer is sized by available() and filled with a single read, then decoded with
            // the platform's default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String js = new String(buffer);

            String host = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;

            view.loadUrl(
                    "javascript:"
                            + String.format(js, host, host));
        } catch (IOException e) {
            App.Logger.e("AddJS", "AddJsError", e);
        }
    }

    /**
     * Whether the page now in the web view is one of the app's server or of the OP platform: only
     * these get the user's token and password from the page bridge. The bridge runs on a thread of
     * its own, and the web view tells its address on the main thread only.
     */
    public static boolean isOwnServerPage(Activity activity, final WebView webView) {
        // webView.getUrl must run on the main thread, so it is wrapped in a FutureTask and the
        // bridge thread waits on get.
        FutureTask<String> url = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        // When called on the main thread, runOnUiThread runs the task at once, so get does not
        // block there.
        activity.runOnUiThread(url);
        try {
            // Compares host names only, case-insensitively. Scheme, port and path are ignored, and
            // a null host, a parse failure or an interrupted wait all give false.
            String host = Uri.parse(url.get()).getHost();
            return host != null && (host.equalsIgnoreCase(Uri.parse(AppConfig.SERVER_HOST).getHost())
                    || host.equalsIgnoreCase(Uri.parse(OPConfig.getInstance().getOpServerHost()).getHost()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes three interface names that some WebView builds add by themselves, so page script
     * cannot reach them.
     */
    protected void removeDangerousJs() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Bridge that lets the injected image script open the native image browser.
     */
    public class ImageJavascriptInterface {

        private Context context;

        public ImageJavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void displayImage(String current, String[] arr, String[] desc) {
            Intent i = new Intent(context, ImageBrowserActivity.class);
            int index = 0;
            for (int m = 0; m < arr.length; m++) {
                if (current.equals(arr[m])) {
                    index = m;
                    break;
                }
            }
            ArrayList<AttachPic> pics = new ArrayList<>();
            for (int m = 0; m < arr.length; m++) {
                AttachPic ap = new AttachPic(arr[m]);
                if (!StringUtil.isEmpty(desc[m])) {
                    ap.setDesc(desc[m]);
                }
                pics.add(ap);
            }
            i.putExtra("index", index);
            i.putExtra("pics", pics);
            startActivity(i);
        }

    }

    protected void addCookies() {
    }

    /**
     * Gson maps the snake_case JSON keys onto these fields; a missing key leaves the field at null
     * or 0.
     */
    private class SelectImageCondition {
        @SerializedName("item_id")
        String itemId;

        @SerializedName("max_photo_number")
        int maxSelectCount;

        @SerializedName("remaining_photo_number")
        int currentMaxSelectCount;

        @SerializedName("from_camera")
        int from;
    }

    /**
     * Same mapping rule as above: the JSON keys item_id, upload_status and img_data.
     */
    private class SelectImageResult {

        @SerializedName("item_id")
        String itemId;

        @SerializedName("upload_status")
        int uploadStatus;

        @SerializedName("img_data")
        List<String> imageList;
    }

    /**
     * Black container for fullscreen video. onTouchEvent returns true for every event, so touches
     * stop here.
     */
    class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    /**
     * Uses the web-specific header layout, which has the close button and title that init and
     * onPageFinished work with.
     */
    @Override
    protected int getHeaderViewRes() {
        return R.layout.base_webview_header;
    }

    /**
     * Image picked: only the request whose id matches requesterId is answered. The file path is
     * turned into a file Uri and given to whichever upload callback is pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {
            Uri result = Uri.fromFile(new File(event.getImage().getRealPath()));

            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(result);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(new Uri[]{result});
            }

            // Both callbacks are cleared, so a later duplicate event with the same id finds none
            // and does nothing.
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    /**
     * Pick cancelled: the pending callback gets null, which WebView needs before the page can open
     * another chooser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectImageCancelEvent(OnSelectImageCancelEvent event) {
        if (requesterId == event.getRequesterId()) {
            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(null);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
            }

            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    /**
     * Back steps through the web history first; only when there is no history left does the normal
     * back handling close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same rule as the back key, for subclasses and the header's left button.
     */
    protected void doBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Both branches end the same way as doBack.
     */
    @Override
    protected void onClickHeaderLeft() {
        if (webView.canGoBack())
            doBack();
        else
            finish();
    }

    /**
     * Created in onCreate after the first load; used for scan results sent with
     * JsRuntimeApi.TYPE_SCAN.
     */
    private JsApiManager jsApiManager;

    /**
     * Posts the logout event before finishing, so subscribers get it while this activity is still
     * alive.
     */
    private void doLogout() {
        EventBus.getDefault().post(new OnPostLogoutEvent());
        finish();
    }

    /**
     * Overridable close, reached from script and from CloseWebDSBridgeActivityEvent.
     */
    protected void close() {
        finish();
    }

    /**
     * Native methods the page calls through nativePageListener. WebView calls them on a background
     * thread, which is why work that touches views is posted to the web view.
     */
    public class WebAppInterface {
        @android.webkit.JavascriptInterface
        public void close() {
            WebActivity.this.close();
        }

        @android.webkit.JavascriptInterface
        public void logout() {
            doLogout();
        }

        /**
         * Returns the current user as JSON with access_token and password added. It returns null
         * when no one is signed in or when the page's host is neither the app server nor the OP
         * server.
         */
        @android.webkit.JavascriptInterface
        public String getUserInfo() {
            User user = App.getCurrentUser();
            if (user == null || !isOwnServerPage(WebActivity.this, webView))
                return null;
            // a page of the app's server gets the user with the token and password, without
            // putting them on the shared user
            JsonObject js = new GsonBuilder().create().toJsonTree(user).getAsJsonObject();
            // Uses a plain Gson rather than the activity's gson with its exclusion strategy, so
            // the field set can differ from other payloads.
            js.addProperty("access_token", AppLocalCache.getToken());
            js.addProperty("password", AppLocalCache.getPassword());
            return js.toString();
        }

        /**
         * Has the same host check as getUserInfo; any other page gets null.
         */
        @android.webkit.JavascriptInterface
        public String getPassword() {
            if (!isOwnServerPage(WebActivity.this, webView))
                return null;
            return AppLocalCache.getPassword();
        }

        /**
         * Returns the screen size converted from pixels to dp, together with the installation id,
         * serialized with the activity's gson.
         */
        @android.webkit.JavascriptInterface
        public String getDeviceInfo() {
            String deviceId = Installation.id(App.getAppContext());

            // The width and height come from App's screen size, not from the web view's size.
            DeviceInfo di = new DeviceInfo(DensityUtil.px2dip(WebActivity.this,
                    App.getScreenWidth()),
                    DensityUtil.px2dip(WebActivity.this, App.getScreenHeight()), deviceId);
            return gson.toJson(di);
        }

        /**
         * The last two AppInfo values are always empty strings.
         */
        @android.webkit.JavascriptInterface
        public String getAppInfo() {
            AppInfo appInfo = new AppInfo(getString(R.string.app_name),
                    DeviceUtil.getVesionName(App.getAppContext()),
                    getString(R.string.copyright),
                    "",
                    "");
            return gson.toJson(appInfo);
        }

        /**
         * mode 1 opens the timetable for a staff code; any other value opens it for a student
         * code.
         */
        @android.webkit.JavascriptInterface
        public void openTimetable(String code, int mode) {
            Intent timetableIntent = new Intent(WebActivity.this, OtherTimeTableActivity.class);
            if (mode == 1) {
                timetableIntent.putExtra("staff_code", code);
            } else {
                timetableIntent.putExtra("student_code", code);
            }
            startActivity(timetableIntent);
        }

        /**
         * Opens the node detail screen and marks the page to refresh its progress when the user
         * comes back.
         */
        @android.webkit.JavascriptInterface
        public void showStepInfo(final String nodeId, final String processId) {
            Intent intent = new Intent(WebActivity.this, FreshmanNodeInfoActivity.class);
            intent.putExtra("key_string", nodeId);
            intent.putExtra("key_string2", processId);
            startActivity(intent);

            // Set after startActivity; onResume reads it when this activity is shown again.
            needUpdateFreshmanProcessData = true;
        }

        /**
         * Ends the activity with RESULT_OK and the id under key_string for the screen that started
         * it.
         */
        @android.webkit.JavascriptInterface
        public void finish(String id) {
            Intent intent = new Intent();
            intent.putExtra("key_string", id);
            setResult(RESULT_OK, intent);
            WebActivity.this.finish();
        }

        @android.webkit.JavascriptInterface
        public void playVideo(String videoUrl) {
            Intent intent = new Intent(WebActivity.this, PlayVideoActivity.class);
            intent.putExtra("url", videoUrl);
            startActivity(intent);
        }

        /**
         * The uid is parsed on the main thread; a non-numeric uid or any failure while showing the
         * profile is ignored without a message.
         */
        @android.webkit.JavascriptInterface
        public void profile(final String uid) {

            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonOperation.showUserInfo(WebActivity.this, Integer.valueOf(uid));
                    } catch (Exception e) {
                    }
                }
            });

        }

        /**
         * Wraps the topic in hash marks, so "sports" becomes "#sports#".
         */
        @android.webkit.JavascriptInterface
        public void gotoTopic(String topic) {
            Intent i = new Intent(WebActivity.this, TopicWeiboActivity.class);
            i.putExtra("topic", "#" + topic + "#");
            startActivity(i);
        }

        /**
         * Refuses to message yourself. A non-numeric uid or no signed-in user ends in the failure
         * toast.
         */
        @android.webkit.JavascriptInterface
        public void messageTo(String uid, String uName) {
            App.Logger.e("WebActivity_messageTo", "id=" + uid + " name=" + uName);
            try {
                if (Integer.parseInt(uid) == App.getCurrentUser().getId()) {
                    App.Logger.t(WebActivity.this, R.string.can_not_send_msg_to_yourself);
                } else {
                    User receiver = new User();
                    receiver.setId(Integer.parseInt(uid));
                    receiver.setUserName(uName);
                    CommonOperation.sendPersonalLetter(WebActivity.this, receiver);
                }
            } catch (Exception e) {
                App.Logger.t(WebActivity.this, R.string.create_plmsg_failure);
            }
        }

        /**
         * Parses a ConsultAction from the JSON string. openType 1 opens a native chat chosen by
         * consultType, 0 loads the action's webUrl in this web view, and any other value asks the
         * user to update the app. Parse errors are only logged.
         */
        @android.webkit.JavascriptInterface
        public void consultOnline(String jsonStr) {
            App.Logger.e("DevLog", jsonStr);
            try {
                final ConsultAction ca = GsonParseUtil.parse(jsonStr, ConsultAction.class);

                // The string comparisons are case-sensitive, and a null consultType throws, which
                // ends up in the catch block below.
                int openType = ca.getOpenType();
                if (openType == 1) {
                    // 类型判断
                    String consultType = ca.getConsultType();
                    if (consultType.equals("message")) {
                        // Messaging uses the same rule as messageTo: your own id gets a toast
                        // instead of a new message.
                        if (Integer.parseInt(ca.getId()) == App.getCurrentUser().getId()) {
                            App.Logger.t(WebActivity.this, R.string.can_not_send_msg_to_yourself);
                        } else {
                            User receiver = new User();
                            receiver.setId(Integer.parseInt(ca.getId()));
                            receiver.setUserName(ca.getName());
                            CommonOperation.sendPersonalLetter(WebActivity.this, receiver);
                        }
                    } else if (consultType.equals("one_step_relation")) {
                        // A one-step relation opens its message list using the id and name passed
                        // in.
                        OneStepRelation osr = new OneStepRelation();
                        osr.setId(ca.getId());
                        osr.setName(ca.getName());
                        Intent i = new Intent(WebActivity.this,
                                OneStepRelationMessageListActivity.class);
                        i.putExtra("one_step_relation", osr);
                        startActivity(i);
                    } else {
                        // Unknown consult types show the update prompt on the main thread.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                App.Logger.t(WebActivity.this, getString(R
                                        .string.currunt_version_not_ok_please_update, getString
                                        (R.string.app_name)));
                            }
                        });
                    }
                } else if (openType == 0) {
                    // loadUrl must run on the web view's thread, so it is posted from the bridge
                    // thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(ca.getWebUrl());
                        }
                    });
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            App.Logger.t(WebActivity.this, getString(R
                                    .string.currunt_version_not_ok_please_update, getString(R
                                    .string.app_name)));
                        }
                    });
                }
            } catch (Exception e) {
                App.Logger.e("DevLog", "consultOnLine error! ",e);
            }
        }

        /**
         * An empty name falls back to the last path segment of the URL: for example,
         * ".../files/a.pdf" gives "a.pdf". A URL with no slash is used whole.
         */
        @android.webkit.JavascriptInterface
        public void openDocument(String url, String name) {
            String docName = "";
            if ("".equals(name)) {
                docName = url.substring(url.lastIndexOf("/") + 1);
            } else {
                docName = name;
            }
            CommonOperation.openDocument(WebActivity.this, url, docName);
        }

        /**
         * The scanner result comes back through HandleScanResultEvent. The flag also refreshes
         * freshman progress when the user returns.
         */
        @android.webkit.JavascriptInterface
        public void openZyScan() {
            ZXingScanActivity.start(WebActivity.this);
            needUpdateFreshmanProcessData = true;
        }

        /**
         * The action id passed here must match the string checked in HandleScanResultEvent, whose
         * reply includes the last location.
         */
        @android.webkit.JavascriptInterface
        public void openZyScanForDangJian() {
            ZXingScanActivity.start(WebActivity.this, "openZyScanForDangJian");
        }

        /**
         * Parsed with a plain Gson into the contact model, then handed to IntentUtil to add the
         * contact.
         */
        @android.webkit.JavascriptInterface
        public void addContacts(String contacts) {
            App.Logger.e("DevLog", contacts);
            Gson gson = new GsonBuilder().create();
            IntentUtil.ZYContacts ct = gson.fromJson(contacts, IntentUtil.ZYContacts.class);
            IntentUtil.addContacts(WebActivity.this, ct);
        }

        /**
         * Returns false at once when the location check fails; otherwise fixes are sent later to
         * the named script function.
         */
        @android.webkit.JavascriptInterface
        public boolean getLocation(String callBack) {
            return startLocation(callBack);
        }

        /**
         * Only one callback name is stored, so if openScan is called twice before a result, the
         * later name receives it.
         */
        @android.webkit.JavascriptInterface
        public void openScan(String callBack) {
            WebActivity.this.openScanCallBackName = callBack;
            ZXingScanActivity.start(WebActivity.this, "openScan");
        }
    }


    /**
     * Scan requested through the JsApiManager path; the action id sends the result back to
     * jsApiManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenScannerActivityEvent(OpenScannerActivityEvent event) {
        ZXingScanActivity.start(this, JsRuntimeApi.TYPE_SCAN);
    }

    /**
     * Refreshes freshman progress right away, unlike the flag, which waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFreshmanWebPageEvent(UpdateFreshmanWebPageEvent event) {
        webView.loadUrl("javascript:updateFreshmanProcessData()");
    }

    /**
     * Closes through the overridable close, so subclass behaviour still applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseWebDSBridgeActivityEvent(CloseWebDSBridgeActivityEvent event) {
        close();
    }

    /**
     * The right header button always opens the action menu.
     */
    @Override
    protected void onClickHeaderRight() {
        showMoreAction();
    }

    /**
     * Shows a list dialog with refresh, two share actions, copy, open in browser and close. Each
     * one works on originalUrl, not on the current page address.
     */
    private void showMoreAction() {
        final List<String> btnList = new ArrayList<>();
        btnList.add(getString(R.string.web_action_refresh));
        btnList.add(getString(R.string.web_action_share_to_friends));
        btnList.add(getString(R.string.web_action_share_to_weibo));
        btnList.add(getString(R.string.web_action_copy_url));
        btnList.add(getString(R.string.web_action_open_url_by_browser));
        btnList.add(getString(R.string.web_action_close));

        // Copied into an array because AlertDialog's setItems takes String[].
        final String[] itemArray = new String[btnList.size()];
        for (int i = 0; i < btnList.size(); i++) {
            itemArray[i] = btnList.get(i);
        }

        // Shared text is the share label, then "//", then originalUrl.
        final String shareContent = App.getAppContext().getString(R.string.share) + "//"
                + originalUrl;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.operation);
        // The clicked item is matched by comparing its label text with each string resource, so
        // two actions with the same label would both run the first branch.
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = itemArray[which];
                if (text.equals(getString(R.string.web_action_refresh))) {
                    refresh();
                } else if (text.equals(getString(R.string.web_action_share_to_friends))) {
                    Intent i = new Intent(WebActivity.this, CreateMessageActivity.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
                    i.putExtra("key_string", shareContent);
                    startActivity(i);
                } else if (text.equals(getString(R.string.web_action_share_to_weibo))) {
                    Intent i = new Intent(WebActivity.this, OrganizationSelectActivity.class);
                    i.putExtra("share_action_key", 14);
                    i.putExtra("key_string", shareContent);
                    startActivity(i);
                } else if (text.equals(getString(R.string.web_action_copy_url))) {
                    // Uses the text clipboard API, which only sets plain text.
                    android.text.ClipboardManager temp = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    temp.setText(originalUrl);
                    App.Logger.t(WebActivity.this, R.string.copy_success);
                } else if (text.equals(getString(R.string.web_action_open_url_by_browser))) {
                    // An address no app can open shows the no-browser toast instead of crashing.
                    Uri uri = Uri.parse(originalUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        App.Logger.t(WebActivity.this, R.string.no_browser);
                    }
                } else if (text.equals(getString(R.string.web_action_close))) {
                    finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 刷新
    protected void refresh() {
        // Guarded because subclasses may call refresh before the web view exists.
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Creates the permission checker once and sets a fresh callback on each call, so a later grant
     * starts location with the latest callBack. When check reports false, a toast is shown and
     * false is returned; true means location was started.
     */
    private boolean startLocation(final String callBack) {
        if (locationPermissionChecker == null) {
            locationPermissionChecker = new LocationPermissionChecker(this);
        }
        // If permission is granted later, onPermissionGranted runs doStartLocation with this
        // call's callBack; a denial does nothing.
        locationPermissionChecker.setCallback(new BasePermissionChecker.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    doStartLocation(callBack);
                }

                @Override
                public void onPermissionDenied() {
                }
            });
        if (!locationPermissionChecker.check()) {
            App.Logger.t(this, "无法定位，请打开定位服务");
            return false;
        } else {
            doStartLocation(callBack);
        }
        return true;
    }

    /**
     * Registers a single listener for both live fixes and the last known fix, so the page may get
     * an older position first and a fresher one later.
     */
    private void doStartLocation(final String callBack) {
        RxLocationTool.registerLocation(this, 100,
                0, new RxLocationTool.OnLocationChangeListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        App.Logger.e("DevLog", "位置更新 ： " + location);
                        backLocationInofToWeb(callBack, location);
                    }

                    @Override
                    public void getLastKnownLocation(Location location) {
                        App.Logger.e("DevLog", "之前记录的最新位置：" + location);
                        backLocationInofToWeb(callBack, location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                });
    }

    /**
     * Stores the fix as decimal strings in locationMap and in the latitude and longitude fields.
     * With a callback name it also calls that function with the map's JSON in single quotes, for
     * example cb('{"latitude":"30.5","longitude":"114.3"}'). HashMap does not fix the key order.
     */
    private void backLocationInofToWeb(String callBack, Location location) {
        locationMap.put("latitude", "" + location.getLatitude());
        locationMap.put("longitude", "" + location.getLongitude());
        // These fields hold the latest fix for the scan reply in HandleScanResultEvent, even when
        // no callback was given.
        latitude = locationMap.get("latitude");
        longitude = locationMap.get("longitude");
        if (callBack != null) {
            final String jsStr = "javascript:" + callBack + "('" + gson.toJson(locationMap) + "')";
            App.Logger.e("DevLog", jsStr);
            // Posted so that loadUrl runs on the web view's thread, whatever thread the fix
            // arrived on.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsStr);
                }
            });
        }
    }

    /**
     * Sends a scan result to the page according to the action id the scanner was started with; an
     * empty id or result is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleScanResultEvent(HandleScanResultEvent event) {
        String actionId = event.getActionId();
        if (StringUtil.isEmpty(actionId))
            return;
        String scanResult = event.getScanResult();
        if (StringUtil.isEmpty(scanResult))
            return;
        if ("openZyScanForDangJian".equals(actionId)) {
            // The QR code is sent with the last stored longitude and latitude, which stay null if
            // no fix has arrived yet.
            HashMap<String, String> scanMap = new HashMap<>();
            scanMap.put("qrCode", scanResult);
            scanMap.put("longitude", longitude);
            scanMap.put("latitude", latitude);
            webView.loadUrl("javascript:handleScanResult('" + gson.toJson(scanMap) + "')");
        } else if ("openScan".equals(actionId)) {
            // The result is encoded with gson as a quoted, escaped literal, so abc"d arrives as
            // "abc\"d". The callback name is used as given.
            String callBack = openScanCallBackName;
            // scan result is passed as an escaped JS string literal
            String jsStr = "javascript:" + callBack + "(" + gson.toJson(scanResult) + ")";
            webView.loadUrl(jsStr);
        } else if (JsRuntimeApi.TYPE_SCAN.equals(actionId)) {
            // Hands the result to the bridge manager, with 1 as its third argument.
            jsApiManager.handlerResult(JsRuntimeApi.TYPE_SCAN, scanResult, 1);
        }
    }

    /**
     * Only the location checker receives permission results, so that a later grant can start
     * location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (locationPermissionChecker != null) {
            locationPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
