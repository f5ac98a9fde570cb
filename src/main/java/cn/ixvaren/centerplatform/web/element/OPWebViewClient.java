/*
 * Routes each navigation through the registered scheme processors in insertion order and stops at
 * the first one that claims the URL. Unclaimed non-web URLs containing "://" go to the system as
 * ACTION_VIEW, and the rest load in the WebView. When a page finishes, it optionally injects the
 * image-click script, reports the title again and runs each finished-page action in insertion
 * order.
 */
package cn.ixvaren.centerplatform.web.element;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.centerplatform.utils.OPLogUtil;
import cn.ixvaren.centerplatform.utils.OPStringUtil;
import cn.ixvaren.centerplatform.web.js.common.impl.OPImageJsInterface;
import cn.ixvaren.centerplatform.web.scheme_processor.OPSchemeProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页跳转先交给各 OPSchemeProcessor 处理；页面加载完成后注入图片点击js并执行各 OnPageFinishedAction
 */
public class OPWebViewClient extends WebViewClient {

    /** 点击网页中的图片时交给 OPImageJsInterface 显示 */
    private static final String IMAGE_JS = "javascript:(function(){var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window."
            + OPImageJsInterface.NAME + ".displayImage(this.src);};}})()";

    public interface OnPageFinishedAction {
        void onPageFinishedAction(WebView webView, String url);
    }

    private final Activity activity;
    private final boolean needInjectImageJs;
    private final OnReceiveWebTitleListener onReceiveWebTitleListener;

    private final List<OnPageFinishedAction> onPageFinishedActionList = new ArrayList<>();
    private final List<OPSchemeProcessor> schemeProcessorList = new ArrayList<>();

    public OPWebViewClient(Activity activity, WebView webView, boolean needInjectImageJs,
                           OnReceiveWebTitleListener onReceiveWebTitleListener) {
        this.activity = activity;
        this.needInjectImageJs = needInjectImageJs;
        this.onReceiveWebTitleListener = onReceiveWebTitleListener;
    }

    public void addOnPageFinishedAction(OnPageFinishedAction action) {
        onPageFinishedActionList.add(action);
    }

    public void addSchemeProcesson(OPSchemeProcessor processor) {
        schemeProcessorList.add(processor);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        OPLogUtil.e("open_platform_web", "shouldOverrideUrl = " + url);
        for (OPSchemeProcessor processor : schemeProcessorList) {
            if (processor.process(activity, view, url)) {
                // The first claiming processor wins, so the order in which processors are added
                // decides which one handles overlapping prefixes.
                return true;
            }
        }
        // 其他应用的scheme交给系统打开，同 OPWebFragment.openUrl
        if (!OPStringUtil.isUrl(url) && url.contains("://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
            // true is returned even when no app accepts the intent, so the WebView never tries to
            // load the foreign scheme itself.
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (needInjectImageJs) {
            // The script sets onclick on the img elements present at this moment, so images added
            // later get no handler; it calls the object registered under OPImageJsInterface.NAME.
            view.loadUrl(IMAGE_JS);
        }
        // 返回上一页时不一定回调 onReceivedTitle，这里再取一次标题
        if (onReceiveWebTitleListener != null && view.getTitle() != null) {
            onReceiveWebTitleListener.onReceiveWebTitle(view.getTitle());
        }
        for (OnPageFinishedAction action : onPageFinishedActionList) {
            action.onPageFinishedAction(view, url);
        }
    }
}
