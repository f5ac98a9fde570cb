package cn.ixvaren.centerplatform.web.scheme_processor;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 处理网页跳转到的自定义scheme地址（OPWebViewClient.shouldOverrideUrlLoading 调用）
 */
public interface OPSchemeProcessor {

    /**
     * @return true 表示已处理该地址，WebView 不再加载它
     */
    boolean process(Activity activity, WebView webView, String url);
}
