/*
 * Hosts an OPWebFragment taken from the activity layout and configures it from the launching
 * Intent. The "url", "title" and serializable "header" extras become the fragment's target URL,
 * request headers and header-bar title. onCreate first runs init to read these, then adds a
 * client-platform header. It then hands everything, plus two JS interfaces and two scheme
 * processors, to the fragment before the fragment builds its WebView clients. Back presses, from
 * the hardware key or the header's left button, walk the WebView history first and close the
 * activity only when there is nothing to go back to.
 */
package cn.ixvaren.centerplatform.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.ixvaren.centerplatform.R;
import cn.ixvaren.centerplatform.activity.BaseOPActivity;
import cn.ixvaren.centerplatform.utils.OPStringUtil;
import cn.ixvaren.centerplatform.web.element.OPWebViewClient;
import cn.ixvaren.centerplatform.web.element.OnReceiveWebTitleListener;
import cn.ixvaren.centerplatform.web.js.common.impl.OPImageJsInterface;
import cn.ixvaren.centerplatform.web.js.common.impl.OPNativePageJsInterface;
import cn.ixvaren.centerplatform.web.scheme_processor.impl.LoginByAuthCodeSchemeProcessor;
import cn.ixvaren.centerplatform.web.scheme_processor.impl.LogoutSchemeProcessor;

import java.util.HashMap;

public class OPWebActivity extends BaseOPActivity {

    protected String targetUrl;
    protected String title;
    protected HashMap<String, String> header;

    private OPWebViewClient.OnPageFinishedAction actionUpdateHeaderView;
    private OnReceiveWebTitleListener onReceiveWebTitleListener = null;

    protected OPWebFragment webFragment;

    protected int getContentViewRes() {
        return R.layout.activity_op_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout declares the fragment, so it must be inflated before init looks the fragment
        // up by id.
        setContentView(R.layout.activity_op_web);

        init();

        // The "header" extra is optional and leaves a null map when absent; an empty map is made
        // so the platform header can always be added.
        if (header == null) {
            header = new HashMap<>();
        }
        // Written after the Intent's headers, so it overrides any "client-platform" value the
        // caller passed.
        header.put("client-platform", "android");

        // These setters only store values; the fragment applies them when its own init runs, so
        // they must be set here, before that point.
        webFragment.setTargetUrl(targetUrl);
        webFragment.setHeader(header);
        webFragment.setOnReceiveWebTitleListener(onReceiveWebTitleListener);
        webFragment.addCustomPageFinishedAction(actionUpdateHeaderView);

        addOPJavascriptInterface();
        addSchemeProcessor();

    }

    protected void init() {
        initWebFragment();

        Intent intent = getIntent();
        // The extra must have been put as a HashMap<String, String>; any other serializable type
        // fails this cast with ClassCastException.
        header = (HashMap<String, String>) intent.getSerializableExtra("header");

        targetUrl = intent.getStringExtra("url");
        // Missing extras become "" so later string checks never see null.
        if (targetUrl == null) {
            targetUrl = "";
        }

        title = intent.getStringExtra("title");
        if (title == null) {
            title = "";
        }
        mOpHeaderView.setDefaultHeaderCenterTextString(title);

        // Only when the caller gave no title does the page's own title replace it; a page title
        // that OPStringUtil.isUrl accepts blanks the header instead of showing an address.
        if (OPStringUtil.isEmpty(title)) {
            onReceiveWebTitleListener = new OnReceiveWebTitleListener() {
                @Override
                public void onReceiveWebTitle(String webTitle) {
                    if (OPStringUtil.isUrl(webTitle)) {
                        mOpHeaderView.setDefaultHeaderCenterTextString("");
                    } else {
                        mOpHeaderView.setDefaultHeaderCenterTextString(webTitle);
                    }
                }
            };
        }

        actionUpdateHeaderView = new OPWebViewClient.OnPageFinishedAction() {
            @Override
            public void onPageFinishedAction(WebView webView, String url) {
            }
        };
    }

    protected void initWebFragment() {
        webFragment = (OPWebFragment) getSupportFragmentManager().findFragmentById(R.id.sc_web_fragment);
    }

    @Override
    public void onClickDefaultOPHeaderLeft() {
        // Without a fragment there is no history to walk, so the button just closes the activity.
        if (webFragment == null) {
            finish();
            return;
        }
        // onBackEvent returns false when the WebView has no history left, which is the only case
        // that finishes here.
        if (!webFragment.onBackEvent()) {
            finish();
        }
    }

    protected void addOPJavascriptInterface() {
        webFragment.addOPJavascriptInterface(new OPNativePageJsInterface());
        webFragment.addOPJavascriptInterface(new OPImageJsInterface());
    }

    protected void addSchemeProcessor() {
        webFragment.addSchemeProcessor(new LoginByAuthCodeSchemeProcessor());
        webFragment.addSchemeProcessor(new LogoutSchemeProcessor());
    }

    protected void refresh() {
        if (webFragment != null) {
            webFragment.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the WebView can step back; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.onBackEvent()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean needSetupOPHeaderView() {
        return true;
    }
}
