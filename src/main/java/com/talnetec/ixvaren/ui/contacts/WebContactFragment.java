/*
 * Hosts a web contacts page in a DWebView inside a main tab and connects the page to native
 * screens. onActivityCreated finds the views, configures WebSettings, installs page, chrome and
 * download clients plus two JavaScript interfaces, and only then loads the contacts URL. Links
 * with other schemes or to other hosts are handed to external activities, while pages on the home
 * host stay in the WebView. File inputs start a single image pick whose id is kept in requesterId,
 * and the EventBus handlers at the end answer whichever chooser callback is pending. After every
 * finished page a script from assets is injected.
 */
package com.talnetec.ixvaren.ui.contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.centerplatform.services.OPAppService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.dsbridge.JsApiManager;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.AppInfo;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.DeviceInfo;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.widget.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

/**
 * Tab fragment that also listens for clicks on its back and refresh buttons.
 */
public class WebContactFragment extends BaseMainTabFragment implements View.OnClickListener {
    protected boolean isWebApp = true;
    /**
     * Created in onActivityCreated and used by getDeviceInfo and getAppInfo, so those bridge calls
     * need the fragment to be initialised first.
     */
    protected Gson gson;
    /**
     * fullscreenContainer, customView and customViewCallback are set together in showCustomView
     * and cleared in hideCustomView; a non-null customView means a fullscreen view is showing.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View btnBack;
    protected DWebView webView;
    private JsApiManager jsApiManager;
    protected HashMap<String, String> header;

    /**
     * Static and shared by every instance; it only makes a child fill its parent in both
     * directions.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Pending chooser callbacks: the single-Uri one comes from the openFileChooser overloads and
     * the array one from onShowFileChooser; both are nulled once a pick or cancel arrives.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    private ValueCallback<Uri[]> mFilePathCallback5;
    protected NumberProgressBar npb;
    /**
     * Id returned by the latest selectImageSingle call; selection events carrying any other id are
     * ignored, so a newer request supersedes an older one.
     */
    private long requesterId;


    @Override
    protected int getContentViewID() {
        return R.layout.fragment_web_contact;
    }

    /**
     * The order matters: initView must run first because settings, clients and interfaces all use
     * webView, and loadUrl comes last so the clients and bridges are in place for the first page.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gson = new GsonBuilder().create();
        initView();
        initWebViewSettings();
        init();
        // The URL is the web_contacts_url resource formatted with op_server_host, then passed
        // through processUrl; isOwnHost rebuilds the same URL to get the home host.
        webView.loadUrl(OPAppService.processUrl(getString(R.string.web_contacts_url, getString(R.string.op_server_host))));
    }

    /**
     * The ids must exist in fragment_web_contact, and the casts require the matching widget types
     * there.
     */
    private void initView(){
        btnBack = findViewById(R.id.tv_back);
        btnBack.setOnClickListener(this);
        findViewById(R.id.tv_refresh).setOnClickListener(this);
        npb = (NumberProgressBar) findViewById(R.id.npb_progress);
        webView = (DWebView) findViewById(R.id.webview);
    }

    private void initWebViewSettings(){
        // 关闭 WebView 远程调试
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the two bridge objects and for the script injected after each
        // page load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);

        // 设置 User_Agent
        String ua = webSettings.getUserAgentString();
        // Appends a fixed suffix to the default user agent, so every request from this WebView
        // carries it.
        ua = ua + " CORP/www.vendor.example Vendor/0.1 ";
        webSettings.setUserAgentString(ua);

        // 不保存密码
        webSettings.setSavePassword(false);

        // 设置 支持缩放
        webSettings.setSupportZoom(true);

        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 打开应用缓存
        webSettings.setAppCacheEnabled(true);

        // 开启 DOM storage 功能
        webSettings.setDomStorageEnabled(true);

        // 设置 Application Caches 缓存目录
        webSettings.setAppCachePath(getAct().getCacheDir().getAbsolutePath());

        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);

        // 设置 数据库缓存路径
        webSettings.setDatabasePath(getAct().getCacheDir().getAbsolutePath());

        //支持二指缩放，但不显示界面上的缩放按钮
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 14) {
            webSettings.setDisplayZoomControls(false);// 隐藏缩放按钮
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets a secure page load some insecure subresources as the
            // WebView's policy allows, instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //设置网页适应手机屏幕宽度
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //设置  缩放比例
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // High density maps to FAR, medium to MEDIUM and low to CLOSE; any other density, such as
        // 320 dpi, matches no case and keeps the MEDIUM default.
        switch (getResources().getDisplayMetrics().densityDpi){
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        webSettings.setDefaultZoom(zoomDensity); // 设置默认 缩放比例
    }

    /**
     * Strips the listed interface names before adding this fragment's own bridges, then installs
     * the clients.
     */
    private void init() {
        removeDangerousJs();
        addJs();

        webView.setWebViewClient(new WebViewClient() {

            // Deferring to the default implementation cancels the load, so a page with a
            // certificate error is not shown.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Branches are tried in order. A URL that StringUtil.isUrl rejects but that contains
            // "://" goes to an external activity; tel:, mailto: and sms: have no "://", so they
            // fall to the second branch; a URL isUrl accepts whose host differs from home goes to
            // the third. Each returns true even when startActivity throws, so the WebView never
            // tries to load it. Only the remaining URLs return false and load here, e.g. a page on
            // the home host.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                App.Logger.e("WebActivity", "shouldOverrideUrl=" + url);

                if (!StringUtil.isUrl(url) && url.contains("://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //本应用不处理
                    return true;
                } else if (url.startsWith("tel:") || url.startsWith("mailto:")
                        || url.startsWith("sms:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //本应用不处理
                    return true;
                } else if (StringUtil.isUrl(url) && !isOwnHost(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //本应用不处理
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The parameter shadows the field, hence the qualified name; the back button is
                // shown only while the WebView has history.
                if (WebContactFragment.this.webView.canGoBack()) {
                    btnBack.setVisibility(View.VISIBLE);
                } else {
                    btnBack.setVisibility(View.GONE);
                }
                // Runs after every finished page, including reloads and back navigation, so each
                // new document gets the script.
                addOnPageEventListener(webView);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame is returned as the placeholder shown while video loads.
                FrameLayout frameLayout = new FrameLayout(getAct());
                frameLayout
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }


            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            // <input type="file"> 文件上传
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                App.Logger.e("----------------------", "openFileChooser(1)");
                // These overloads carry no @Override because older WebView versions find them by
                // signature; each stores the single-Uri callback and starts an image pick,
                // ignoring acceptType and capture, so any file input opens the image picker.
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(getAct());
            }

            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                App.Logger.e("----------------------", "openFileChooser(2)");
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(getAct());

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                App.Logger.e("----------------------", "openFileChooser(3)");
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(getAct());
            }

            // Returning true commits to answering filePathCallback later; the handlers at the end
            // do so with the picked Uri or null. fileChooserParams is ignored.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                App.Logger.e("----------------------", "openFileChooser(4)");
                mFilePathCallback5 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(getAct());
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is made visible on every callback, so progress that drops after hiding
                // shows it again.
                npb.setVisibility(View.VISIBLE);
                // Clamps low values so the bar never looks empty: progress 5 is drawn as 20, and
                // 95 is set and then hidden at once because it is 90 or more.
                if (newProgress <= 20) {
                    newProgress = 20;
                }
                npb.setProgress(newProgress);
                if (newProgress >= 90) {
                    npb.setVisibility(View.GONE);
                }
            }


            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not saved here; the URL is handed to whatever activity views it,
                // and a missing handler is only logged.
                Uri content_url = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    App.Logger.e("WebContact", "No activity to view download", e);
                }
            }

        });
    }

    protected void addJs() {
        webView.addJavascriptInterface(new WebAppInterface(), "nativePageListener");
        webView.addJavascriptInterface(new ImageJavascriptInterface(getAct()), "onPageEventListener");
    }

    /**
     * Keeps the activity context from getAct() at the time addJs ran, and uses it to build the
     * browser intent.
     */
    public class ImageJavascriptInterface {
        private Context context;

        public ImageJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void displayImage(String currentUrl, String[] urls, String[] descs) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            int index = 0;
            for (int i = 0; i < urls.length; i++) {
                if (currentUrl.equals(urls[i])) {
                    index = i;
                    break;
                }
            }
            ArrayList<AttachPic> pics = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                AttachPic attachPic = new AttachPic(urls[i]);
                // descs is read at the same positions as urls, and empty descriptions leave the
                // picture without one.
                if (!StringUtil.isEmpty(descs[i])) {
                    attachPic.setDesc(descs[i]);
                }
                pics.add(attachPic);
            }
            intent.putExtra("index", index);
            // The list goes in as a Serializable extra, so every AttachPic in it must itself be
            // serializable for the intent to be delivered.
            intent.putExtra("pics", pics);
            startActivity(intent);
        }
    }

    /**
     * Only one fullscreen view at a time: a second request is refused by calling its own callback
     * at once. Otherwise the view goes into a black holder laid over the whole decor view, the
     * status bar is hidden and the callback is kept for hideCustomView.
     */
    private void showCustomView(View mCustomView, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getAct().getWindow().getDecorView();

        FrameLayout decor = (FrameLayout) getAct().getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(getAct());
        fullscreenContainer.addView(mCustomView, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = mCustomView;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Undoes showCustomView in reverse and does nothing when no view is showing; the stored
     * callback is told after the holder has been removed.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getAct().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                doBack();
                break;
            case R.id.tv_refresh:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the press was used for WebView history, so a false result lets the caller
     * handle back itself.
     */
    public boolean doBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    protected void refresh() {
        // Guards calls made before initView has set webView.
        if (webView != null) {
            webView.reload();
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is the mask, so passing 0 clears only that flag and passing the flag
        // sets it; other window flags are untouched.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getAct().getWindow().setFlags(flag,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Black backdrop for fullscreen video that consumes every touch, so nothing beneath it reacts
     * while it is shown.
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
     * Compares hosts ignoring letter case; a subdomain of the home host does not match, and when
     * the home host cannot be parsed every URL counts as foreign.
     */
    private boolean isOwnHost(String url) {
        String home = Uri.parse(OPAppService.processUrl(getString(R.string.web_contacts_url, getString(R.string.op_server_host)))).getHost();
        String host = Uri.parse(url).getHost();
        return home != null && home.equalsIgnoreCase(host);
    }

    /**
     * Runs before addJs, so only the interfaces this fragment adds remain under its own names.
     */
    protected void removeDangerousJs() {
        // 漏洞修复，移除js后门
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Bridge exposed to the page as nativePageListener.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void close() {
            // Finishes the whole hosting activity, not only this fragment.
            getAct().finish();
        }

        @JavascriptInterface
        public void logout() {
            doLogout();
        }

        @JavascriptInterface
        public String getUserInfo() {
            // The cached token is written into the User returned by getCurrentUser before
            // serializing, so the JSON the page receives includes it.
            User user = App.getCurrentUser();
            user.setToken(AppLocalCache.getToken());
            String json = new GsonBuilder().create().toJson(user);
            return json;
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            String deviceId = Installation.id(App.getAppContext());

            // Screen width and height are converted from pixels to dp and sent with the
            // installation id.
            DeviceInfo deviceInfo = new DeviceInfo(
                    DensityUtil.px2dip(getAct(), App.getScreenWidth()),
                    DensityUtil.px2dip(getAct(), App.getScreenHeight()),
                    deviceId);

            String json = gson.toJson(deviceInfo);
            return json;
        }

        @JavascriptInterface
        public String getAppInfo() {
            AppInfo appInfo = new AppInfo(
                    getAct().getString(R.string.app_name),
                    DeviceUtil.getVesionName(App.getAppContext()),
                    getAct().getString(R.string.copyright),
                    "",
                    ""
            );

            String json = gson.toJson(appInfo);
            return json;
        }

        @JavascriptInterface
        public void openTimetable(String userCode, int type) {
            Intent intent = new Intent(getAct(), OtherTimeTableActivity.class);
            // Type 1 opens the timetable for a staff code; any other value treats userCode as a
            // student code.
            switch (type) {
                case 1:
                    intent.putExtra("staff_code", userCode);
                    break;
                default:
                    intent.putExtra("student_code", userCode);
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void profile(final String uid) {
            // Posted to the UI thread because bridge calls arrive on a background thread; a uid
            // that is not a number throws inside the try and the call quietly does nothing.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonOperation.showUserInfo(mainAct, Integer.valueOf(uid));
                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void openDocument(String url, String title) {
            // An empty title falls back to the last path segment, so ".../files/report.pdf" gets
            // the title "report.pdf".
            if ("".equals(title)) {
                title = url.substring(url.lastIndexOf("/") + 1);
            }
            CommonOperation.openDocument(getAct(), url, title);
        }

        @JavascriptInterface
        public void createPLMessage(final String codes) {
            App.Logger.e("WebContact", codes);
            // Empty codes are dropped before any UI work is posted.
            if (StringUtil.isEmpty(codes)) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // codes is compared as a whole to the current user's code, so only a request
                    // addressed to yourself alone shows the warning.
                    if (codes.equals(App.getCurrentUser().getCode())) {
                        App.Logger.t(mainAct, R.string.can_not_send_msg_to_yourself);
                    } else {
                        checkUsers(codes);
                    }
                }
            });
        }

    }

    @Override
    public void autoRefresh() {

    }

    /**
     * doExecute looks up the users for codes, and on success a personal letter is opened for the
     * first user in the result.
     */
    private void checkUsers(final String codes){
        new BizDataAsyncTask<List<User>>(getWaitView()){

            @Override
            protected List<User> doExecute() throws ZYException, BizFailure {
                return UserBiz.checkUsers(codes);
            }

            @Override
            protected void onExecuteSucceeded(List<User> users) {
                User user = users.get(0);
                CommonOperation.sendPersonalLetter(mainAct, user);
            }
        }.execute();
    }


    private void addOnPageEventListener(WebView view) {
        try {
            InputStream inputStream = getAct().getAssets().open("eembed.js");
            // The buffer is sized by available() and filled in one read, then decoded with the
            // default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String jsString = new String(buffer);
            String host = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
            // The asset text is a format string that takes the host twice, so any literal percent
            // sign in it must be written as %% or String.format throws; the javascript: URL runs
            // the result inside the current page.
            String url = "javascript:" + String.format(jsString, host, host);
            view.loadUrl(url);
        } catch (IOException e) {
            // If the asset cannot be read the page still works, only without the injected script.
            App.Logger.e("AddJS", "AddJsError", e);
        }
    }


    private void doLogout() {
        // Subscribers get the logout event first, then the hosting activity finishes.
        EventBus.getDefault().post(new OnPostLogoutEvent());
        getAct().finish();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Not an override, so the activity has to forward key events here; true means the press went
     * back in WebView history.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键可以返回上一层，而不是整个Activity退出
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        // Events for another requester are ignored. The pick becomes a file Uri, and whichever
        // callback is pending gets it, as a single Uri or as a one-element array.
        if (requesterId == event.getRequesterId()) {
            Uri result = Uri.fromFile(new File(event.getImage().getRealPath()));
            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(result);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(new Uri[]{result});
            }
            // Both callbacks are cleared, so a repeated event for the same id answers nothing a
            // second time.
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectImageCancelEvent(OnSelectImageCancelEvent event) {
        // A cancel answers the pending callback with null, which frees the page's file input for
        // another try.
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
}
