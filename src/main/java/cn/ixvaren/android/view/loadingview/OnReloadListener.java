/*
 * A single no-argument callback; implementers rerun the load that failed.
 */
package cn.ixvaren.android.view.loadingview;

/**
 * 加载失败后点击加载组件时的重新加载回调
 */
public interface OnReloadListener {
    void onReload();
}
