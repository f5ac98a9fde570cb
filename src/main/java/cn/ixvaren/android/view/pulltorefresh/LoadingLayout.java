/*
 * Header content for PullToRefreshBase: a 24dp icon next to a status label. While the user pulls,
 * onPull turns the icon in proportion to the visible height. The state callbacks swap the label
 * text. Entering the refreshing state starts a continuous spin, which the normal state stops and
 * resets. The views and the spin animation are built once in genContentView and reused for every
 * refresh.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.listview.pulltorefresh.headerview.AbsHeaderView;

/**
 * PullToRefreshBase 的头部: 一个随下拉转动、刷新时持续旋转的图标和一行状态文字。
 */
public class LoadingLayout extends AbsHeaderView {
    /**
     * Milliseconds per run of the 720-degree spin, so the icon makes two turns every 1.2 seconds.
     */
    static final int ROTATION_ANIMATION_DURATION = 1200;

    // genContentView 在父类构造中调用, 这些字段不能有初始值, 否则会被覆盖
    private ImageView ivLoading;
    private TextView tvLabel;
    private Animation rotateAnimation;

    public LoadingLayout(Context context) {
        super(context);
    }

    @Override
    protected View genContentView() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        int imageSize = DensityUtil.dip2px(context, 24);
        ivLoading = new ImageView(context);
        ivLoading.setImageResource(R.drawable.ptrl_rolling_image);
        content.addView(ivLoading, new LinearLayout.LayoutParams(imageSize, imageSize));

        tvLabel = new TextView(context);
        tvLabel.setText(R.string.ptr_pull_label);
        tvLabel.setTextColor(0xff666666);
        tvLabel.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        content.addView(tvLabel);

        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        // Infinite RESTART repeats with a linear interpolator give a constant speed with no pause
        // between runs.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        return content;
    }

    public void setLoadingDrawable(Drawable drawable) {
        ivLoading.setImageDrawable(drawable);
    }

    /**
     * 图标随下拉距离转动, 拉到悬停高度时转半圈
     */
    @Override
    public void onPull(float height) {
        // Example: with a suspend height of 100, a visible height of 50 turns the icon 90 degrees;
        // pulling past the suspend height keeps turning it.
        ivLoading.setRotation(height / getHeaderViewSuspendHeight() * 180);
    }

    @Override
    protected void onStateNormal() {
        ivLoading.clearAnimation();
        // Undoes the pull rotation so the next pull starts upright.
        ivLoading.setRotation(0);
        tvLabel.setText(R.string.ptr_pull_label);
    }

    @Override
    protected void onStateReady() {
        // Only the label changes; the icon keeps its pull angle.
        tvLabel.setText(R.string.ptr_release_label);
    }

    @Override
    protected void onStateRefreshing() {
        // Clears the pull angle so the spin starts from upright.
        ivLoading.setRotation(0);
        ivLoading.startAnimation(rotateAnimation);
        tvLabel.setText(R.string.ptr_refreshing_label);
    }
}
