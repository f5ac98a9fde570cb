/*
 * Supplies AbsLoadingView with its two concrete views: a 40dp ProgressBar for loading and a
 * centered gray TextView for errors. It also turns reload on by default. genErrorView keeps the
 * TextView in tvErrorMessage, which showErrorMessage later writes into, so the error view has to
 * be generated before any message is shown.
 */
package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.AbsLoadingView;

/**
 * 通用的加载组件: 加载中显示转圈, 加载失败显示提示文字, 失败时点击组件重新加载。
 */
public class CommonLoadingView extends AbsLoadingView {

    protected TextView tvErrorMessage;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after the base constructor returns, so every instance starts with reload
        // enabled.
        reloadEnable = true;
    }

    @Override
    protected View genLoadingView() {
        ProgressBar pb = new ProgressBar(context);
        int size = DensityUtil.dip2px(context, 40);
        pb.setLayoutParams(new LayoutParams(size, size));
        return pb;
    }

    @Override
    protected View genErrorView() {
        tvErrorMessage = new TextView(context);
        tvErrorMessage.setGravity(Gravity.CENTER);
        tvErrorMessage.setTextColor(Color.GRAY);
        // The one-argument setTextSize uses sp units, unlike the padding below, which is converted
        // to pixels.
        tvErrorMessage.setTextSize(16);
        int padding = DensityUtil.dip2px(context, 20);
        tvErrorMessage.setPadding(padding, padding, padding, padding);
        return tvErrorMessage;
    }

    /**
     * 没有指定提示信息时显示默认的"加载失败"提示
     */
    @Override
    protected void showErrorMessage(String message) {
        if (message == null) {
            tvErrorMessage.setText(R.string.zylib_loading_view_load_failed);
        } else {
            tvErrorMessage.setText(message);
        }
    }
}
