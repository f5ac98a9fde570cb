/*
 * Bridge object the injected image script calls with an image's src, which it opens in any app
 * that views images.
 */
package cn.ixvaren.centerplatform.web.js.common.impl;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import cn.ixvaren.centerplatform.web.js.common.BaseOPJavascriptInterface;

/**
 * 点击网页图片时用系统的图片查看器打开：window.onPageEventListener（OPWebViewClient 注入点击js）
 */
public class OPImageJsInterface extends BaseOPJavascriptInterface {

    public static final String NAME = "onPageEventListener";

    @Override
    public String getInterfaceName() {
        return NAME;
    }

    @JavascriptInterface
    public void displayImage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
