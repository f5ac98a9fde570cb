/*
 * Loading and error overlay built on AbsLoadingView. genLoadingView supplies a spinning 112-dp
 * icon, and genErrorView supplies a reload icon above a prompt text. showForLoading starts the
 * rotation, while showForError and hide clear it. All three dereference ivLoading, and
 * showErrorMessage dereferences tvPromptView, so the matching gen method must have created those
 * views first.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.AbsLoadingView;

import com.talnetec.ixvaren.R;

public class CtrLoadingView extends AbsLoadingView {
    /**
     * Fallback id given when the view was created without one, for example from code or an XML tag
     * with no android:id.
     */
    public static final int ID = R.id.ctr_loading_view_id;

    protected static final int ROTATION_ANIMATION_DURATION = 1500;
    protected Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    protected Animation rotateAnimation;
    protected ImageView ivLoading;
    protected TextView tvPromptView;

    public CtrLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The same content background colour is used for the view itself and passed to both
        // state-colour setters.
        setBackgroundColor(ContextCompat.getColor(context, R.color.ctr_content_bg_color));
        setDefaultLoadingBgColor(ContextCompat.getColor(context, R.color.ctr_content_bg_color));
        setDefaultErrorBgColor(ContextCompat.getColor(context, R.color.ctr_content_bg_color));
        // Inherited flag, switched on here.
        reloadEnable = true;

        // -1 is View.NO_ID, so an id set in XML is kept.
        if (getId() == -1) {
            setId(ID);
        }

        // Builds rotateAnimation, which genLoadingView and showForLoading both use.
        initAnim();
    }

    /**
     * 初始化旋转动画
     */
    protected void initAnim() {
        // Two full turns (720°) about the view's centre per 1500 ms cycle, which is 480°/s at
        // constant speed with the linear interpolator. Because 720 is a multiple of 360, RESTART
        // on each infinite repeat causes no visible jump.
        rotateAnimation = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected View genLoadingView() {
        // The same size value is used for the reload icon in genErrorView, so both states show
        // icons of equal size.
        final int loadingIconWrapperSize = DensityUtil.dip2px(context, 112);

        ivLoading = new ImageView(context);
        int loadingDrawableResId = R.drawable.ctr_loding_icon;
        ivLoading.setImageResource(loadingDrawableResId);

        RelativeLayout.LayoutParams ivLoadingParams = new RelativeLayout.LayoutParams(loadingIconWrapperSize, loadingIconWrapperSize);
        ivLoading.setLayoutParams(ivLoadingParams);

        // setAnimation only attaches the animation; showForLoading calls startAnimation to run it
        // from the start.
        ivLoading.setAnimation(rotateAnimation);
        return ivLoading;
    }

    @Override
    protected View genErrorView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        ImageView iconReload = new ImageView(context);
        int iconReloadResId = R.drawable.ctr_reload;
        iconReload.setImageResource(iconReloadResId);

        int loadingIconWrapperSize = DensityUtil.dip2px(context, 112);

        LinearLayout.LayoutParams iconReloadParams = new LinearLayout.LayoutParams(loadingIconWrapperSize, loadingIconWrapperSize);

        linearLayout.addView(iconReload, iconReloadParams);

        tvPromptView = new TextView(context);
        // Opaque grey in ARGB form.
        tvPromptView.setTextColor(0xFF87899E);

        // setTextSize(float) uses scaled pixels (sp).
        tvPromptView.setTextSize(20);
        tvPromptView.setGravity(Gravity.CENTER);

        // Top padding separates the prompt from the icon above; the bottom padding is zero.
        tvPromptView.setPadding(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 18),
                DensityUtil.dip2px(context, 40), 0);

        LinearLayout.LayoutParams tvPromptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.addView(tvPromptView, tvPromptParams);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return linearLayout;
    }

    @Override
    protected void showErrorMessage(String message) {
        // A null message falls back to the R.string.load_failed text.
        if (message == null) {
            tvPromptView.setText(R.string.load_failed);
        } else {
            tvPromptView.setText(message);
        }
    }

    @Override
    public void showForError(String message) {
        super.showForError(message);
        // Stops the spinner so it does not keep animating behind the error state.
        ivLoading.clearAnimation();
    }

    @Override
    public void showForLoading(String message) {
        super.showForLoading(message);
        // startAnimation restarts the rotation from 0° on every call.
        ivLoading.startAnimation(rotateAnimation);
    }

    @Override
    public void hide() {
        super.hide();
        // Clears the rotation so a hidden loader does not keep running it.
        ivLoading.clearAnimation();
    }
}
