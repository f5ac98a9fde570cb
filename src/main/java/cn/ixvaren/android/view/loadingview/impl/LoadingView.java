/*
 * Adds showForBuffering to CommonLoadingView, which shows the loading state and then sets a
 * translucent black background. The alpha 0x33 is 51 of 255, which is 20%.
 */
package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在布局中使用的加载组件, 另外可以在播放视频缓冲时半透明地盖在内容上。
 */
public class LoadingView extends CommonLoadingView {
    /** 缓冲时的背景: 20%透明度的黑色, 下面的内容仍然可见 */
    private static final int BUFFERING_BG_COLOR = 0x33000000;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showForBuffering() {
        showForLoading();
        setBackgroundColor(BUFFERING_BG_COLOR);
    }
}
