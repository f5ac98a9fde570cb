/*
 * An image view used as a loading spinner: showStartAnim makes it visible and spins it endlessly
 * around its center, and hideFinishAnim stops the spin and removes it from layout.
 */
package com.talnetec.ixvaren.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载中的图标：显示时不停地旋转
 */
public class RotatableImageView extends ImageView {

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示并开始旋转
     */
    public void showStartAnim() {
        setVisibility(VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 1000 ms; the linear interpolator keeps the speed constant with no
        // easing at each turn.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    /**
     * 停止旋转并隐藏
     */
    public void hideFinishAnim() {
        // The animation is cleared first, because an infinite animation would otherwise keep
        // running on the hidden view.
        clearAnimation();
        setVisibility(GONE);
    }
}
