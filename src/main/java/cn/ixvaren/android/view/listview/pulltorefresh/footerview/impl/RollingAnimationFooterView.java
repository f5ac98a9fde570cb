/*
 * Rolling-image footer: its content is a single image that spins nonstop while the footer is
 * refreshing and stops when it returns to normal, while the ready state changes nothing. The image
 * and its animation are built once inside the base constructor and reused for every refresh.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.footerview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.AbsFooterView;

public class RollingAnimationFooterView extends AbsFooterView {
	

	/**
	 * In milliseconds; with the 0 to 720 degree sweep below, each cycle is two full turns, so one
	 * turn takes 600 ms.
	 */
	static final int ROTATION_ANIMATION_DURATION = 1200;

	/**
	 * Set during the base constructor through genContentView; like mRotateAnimation it has no
	 * initializer, so the assignment survives when this class's own field setup runs afterwards.
	 */
	private ImageView mFooterImage;
	private Animation mRotateAnimation;
	/**
	 * Static, so it is already set when genContentView runs inside the base constructor; a linear
	 * interpolator keeps the spin speed constant.
	 */
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	
	public RollingAnimationFooterView(Context context) {
		super(context);
	}

	public RollingAnimationFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View genContentView() {
		mFooterImage = new ImageView(context);
		mFooterImage.setImageResource(getRollingAnimationImageRes());

		/**
		 * Create Rotate Animation for Loading Progress
		 */
		mFooterImage.setScaleType(ImageView.ScaleType.MATRIX);

		// Rotates about the image's own centre, at 0.5 of its width and 0.5 of its height.
		mRotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		// 720 degrees ends at the same orientation as 0, so restarting the infinite loop shows no
		// jump.
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		
		LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The value DensityUtil.dip2px returns for 6.0f is used for all four margins.
		int marginDes = DensityUtil.dip2px(context, 6.0f);
		cp.setMargins(marginDes, marginDes, marginDes, marginDes);
		mFooterImage.setLayoutParams(cp);
		return mFooterImage;
	}


	@Override
	protected void onStateNormal() {
		// Stops the spin started in onStateRefreshing.
		mFooterImage.clearAnimation();
	}

	@Override
	protected void onStateReady() {

	}

	@Override
	protected void onStateRefreshing() {
		mFooterImage.startAnimation(mRotateAnimation);
	}
	/**
	 * Returns the drawable resource shown by the rolling image.
	 */
	protected int getRollingAnimationImageRes() {
		// Called from genContentView during construction, so an override must not read fields of
		// its own subclass.
		return R.drawable.ptrl_rolling_image;
	}

}
