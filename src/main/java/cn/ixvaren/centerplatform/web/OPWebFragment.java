/*
 * Wraps a DWebView and a progress bar and configures them from values the host sets before the
 * fragment's activity is created. Those values are the target URL, request headers, title
 * listener, page-finished actions, scheme processors and two kinds of JavaScript interfaces.
 * onActivityCreated runs init to build the view and chrome clients from those lists, then creates
 * the two JS managers, then opens the URL. Page-finished actions and scheme processors added after
 * that point never reach the client, while JS interfaces added later are injected at once through
 * the existing managers. Lifecycle callbacks pause, resume and destroy the WebView, and back,
 * activity and permission results are routed to it and its chrome client.
 */
package cn.ixvaren.centerplatform.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import cn.ixvaren.centerplatform.R;
import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.utils.OPLogUtil;
import cn.ixvaren.centerplatform.utils.OPStringUtil;
import cn.ixvaren.centerplatform.view.OPNumberProgressBar;
import cn.ixvaren.centerplatform.web.element.OPWebChromClient;
import cn.ixvaren.centerplatform.web.element.OPWebSettingsConfigUtil;
import cn.ixvaren.centerplatform.web.element.OPWebViewClient;
import cn.ixvaren.centerplatform.web.element.OnReceiveWebTitleListener;
import cn.ixvaren.centerplatform.web.js.common.BaseOPJavascriptInterface;
import cn.ixvaren.centerplatform.web.js.common.OPJsManager;
import cn.ixvaren.centerplatform.web.js.dsbridge.BaseOPDsJavascriptInterface;
import cn.ixvaren.centerplatform.web.js.dsbridge.OPDSJsManager;
import cn.ixvaren.centerplatform.web.scheme_processor.OPSchemeProcessor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wendu.dsbridge.DWebView;

public class OPWebFragment extends Fragment {

    protected String targetUrl;
    protected HashMap<String, String> header;

    /**
     * Passed to OPWebViewClient in init, so setNeedInjectImageJs only has effect if called before
     * onActivityCreated.
     */
    protected boolean needInjectImageJs = true;

    protected DWebView webView;
    protected OPWebViewClient webViewClient;
    protected OPWebChromClient webChromClient;
    protected OPNumberProgressBar npb;

    /**
     * When true, onPause leaves the WebView running.
     */
    private boolean isSelectingImage;

    private boolean needUpdateFreshmanProcessData; // when set, onResume asks the page to update the freshman process data

    protected Gson gson;

    private OnReceiveWebTitleListener onReceiveWebTitleListener;

    /**
     * Collected before init and copied into the view client there; the list is not read again
     * afterwards.
     */
    private List<OPWebViewClient.OnPageFinishedAction> customPageFinishedActionList = new ArrayList<>();

    private OPJsManager scJsManager;
    private OPDSJsManager dsJsManager;

    /**
     * Kept so interfaces added before the managers exist can be injected when the managers are
     * created.
     */
    private List<BaseOPJavascriptInterface> scJavascriptInterfaceList = new ArrayList<>();
    private List<BaseOPDsJavascriptInterface> dsJavascriptInterfaceList = new ArrayList<>();

    private List<OPSchemeProcessor> schemeProcessorList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.op_web, container, false);

        npb = (OPNumberProgressBar) view.findViewById(R.id.npb_progress);

        webView = (DWebView) view.findViewById(R.id.webview);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        OPLogUtil.e("open_platform", "FRAGEMNT_onActivityCreate");

        // Order matters: init creates settings and clients, the JS managers then register
        // interfaces on the same WebView, and only after that is the URL loaded, so everything is
        // registered before the first load begins.
        init();

        initAndInjectScJs();

        initAndInjectDsJs();

        WebViewUtil.removeDangerousJs(webView);

        openUrl();
    }

    private void init() {
        // Null becomes "", which openUrl then treats as a string without a scheme and loads in the
        // WebView.
        if (targetUrl == null) {
            targetUrl = "";
        }

        OPLogUtil.e("open_platform_web", "TARGET_URL = " + targetUrl);

        addGoogleDebug();

        OPWebSettingsConfigUtil.configWebSettings(getActivity(), webView.getSettings());

        webViewClient = new OPWebViewClient(getActivity(), webView, needInjectImageJs, onReceiveWebTitleListener);
        // Actions and processors are copied once here; later additions to the lists are not seen
        // by this client.
        for (OPWebViewClient.OnPageFinishedAction action : customPageFinishedActionList) {
            webViewClient.addOnPageFinishedAction(action);
        }
        for (OPSchemeProcessor processor : schemeProcessorList) {
            webViewClient.addSchemeProcesson(processor);
        }
        webView.setWebViewClient(webViewClient);

        webChromClient = new OPWebChromClient(getActivity(), this, webView, onReceiveWebTitleListener);
        webChromClient.addOnProgressChangedAction(new OPWebChromClient.OnProgressChangedAction() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                npb.setVisibility(View.VISIBLE);
                // Progress below 20 is raised to 20 so the bar always shows some fill, e.g. 5
                // displays as 20; from 90 up the bar is hidden, so 90 and 100 both end with it
                // gone.
                if (newProgress <= 20) {
                    newProgress = 20;
                }
                npb.setProgress(newProgress);
                if (newProgress >= 90) {
                    npb.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(webChromClient);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none
                // exists the failure is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    OPLogUtil.e("open_platform_web", "NO_ACTIVITY_FOR_DOWNLOAD = " + url);
                }
            }
        });

        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    protected void initAndInjectScJs() {
        scJsManager = new OPJsManager(getActivity(), webView);
        for (BaseOPJavascriptInterface bopji : scJavascriptInterfaceList) {
            scJsManager.addSCJs(bopji);
        }
    }

    protected void initAndInjectDsJs() {
        dsJsManager = new OPDSJsManager(getActivity(), webView);
        for (BaseOPDsJavascriptInterface bopdji : dsJavascriptInterfaceList) {
            dsJsManager.addDSJs(bopdji);
        }
    }

    protected void openUrl() {
        if (OPStringUtil.isUrl(targetUrl) || !targetUrl.contains("://")) {
            webView.loadUrl(targetUrl, header);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                // The external handler starts in a new task and is not launched again if it is
                // already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While an image is being picked the WebView is not paused, so its page keeps running
        // behind the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSelectingImage) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        // The flag is cleared before the call so the script runs once for each time it is set.
        if (needUpdateFreshmanProcessData) {
            needUpdateFreshmanProcessData = false;
            webView.loadUrl("javascript:updateFreshmanProcessData()");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current page is replaced with a blank one before the WebView is released.
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client is only created in init, so results arriving before then are dropped.
        if (webChromClient != null) {
            webChromClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4 is forwarded to the chrome client; other codes stop at the base
        // class.
        if (requestCode == 4) {
            webChromClient.onPermissionResult(requestCode, grantResults);
        }
    }

    public boolean onBackEvent() {
        // Returns true when it stepped back in history, telling the caller the back press was
        // used.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    protected void addGoogleDebug() {
        // API 19 is where setWebContentsDebuggingEnabled exists; remote debugging then follows
        // OPConfig's debug mode.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(OPConfig.getInstance().isDebugMode());
        }
    }

    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public DWebView getWebView() {
        return webView;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public boolean isNeedUpdateFreshmanProcessData() {
        return needUpdateFreshmanProcessData;
    }

    public void setNeedInjectImageJs(boolean needInjectImageJs) {
        this.needInjectImageJs = needInjectImageJs;
    }

    public void addCookie(String name, String value) {
        // Throws only while targetUrl is still null; once init has run it is at least "", so the
        // check no longer fires.
        if (targetUrl == null) {
            throw new RuntimeException("You must set the \"targetUrl\" before add cookie");
        }
        WebViewUtil.addCookie(getActivity(), targetUrl, name, value);
    }

    public void setOnReceiveWebTitleListener(OnReceiveWebTitleListener onReceiveWebTitleListener) {
        this.onReceiveWebTitleListener = onReceiveWebTitleListener;
    }

    public void addCustomPageFinishedAction(OPWebViewClient.OnPageFinishedAction action) {
        // Null actions are ignored, and additions only reach the view client if made before init
        // copies the list.
        if (action == null) {
            return;
        }
        customPageFinishedActionList.add(action);
    }

    public void addSchemeProcessor(OPSchemeProcessor processor) {
        // Null processors are ignored; like page-finished actions, they must be added before init
        // to take effect.
        if (processor == null) {
            return;
        }
        schemeProcessorList.add(processor);
    }

    public void addOPJavascriptInterface(BaseOPJavascriptInterface bopji) {
        if (bopji == null) {
            return;
        }
        scJavascriptInterfaceList.add(bopji);
        // If the manager already exists, the interface is injected immediately as well as being
        // recorded.
        if (scJsManager != null) {
            scJsManager.addSCJs(bopji);
        }
    }

    public void addDsJavascriptInterface(BaseOPDsJavascriptInterface bopdji) {
        if (bopdji == null) {
            return;
        }
        dsJavascriptInterfaceList.add(bopdji);
        if (dsJsManager != null) {
            dsJsManager.addDSJs(bopdji);
        }
    }

}
