/*
 * Web-based lesson screen. It gives the base class the shared web layout and its prompt view, and
 * sets up a WebView with JavaScript enabled. Loading the lesson page is left to subclasses through
 * onPostPrepareLessonData.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.talnetec.ixvaren.R;

/**
 * 在网页中浏览的课件（文档、演示稿等的预览页）
 */
public abstract class BaseWebLessonFragment extends BaseLearnLessonFragment {
    protected WebView webView;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_web_lesson;
    }

    @Override
    protected LoadingView getPromptView() {
        // Looked up from baseView on every call rather than cached.
        return (LoadingView) findViewById(R.id.nf_prompt_view);
    }

    @Override
    protected void initViewAndData() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // 课件中的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
    }
}
