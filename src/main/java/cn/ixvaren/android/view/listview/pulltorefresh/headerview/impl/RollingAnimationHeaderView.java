/*
 * Rolling-image header: as the user pulls, the image matrix turns the image through up to half a
 * turn in step with the pull. While refreshing, the whole image spins with a repeating two-turn
 * animation. Returning to normal stops the spin and resets the image to unrotated.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.headerview.impl;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.ixvaren.R;
import cn.ixvaren.android.view.listview.pulltorefresh.headerview.AbsHeaderView;

public class RollingAnimationHeaderView extends AbsHeaderView {
	
	/**
	 * Centre of the image in pixels, computed by the first onPull that finds the X pivot still 0.
	 */
	private float mRotationPivotX, mRotationPivotY;
	/**
	 * Holds the pull rotation; setImageMatrix takes effect only because the scale type is MATRIX.
	 */
	private Matrix mHeaderImageMatrix;
	
	/**
	 * In milliseconds; each cycle sweeps 720 degrees, so one turn takes 600 ms.
	 */
	static final int ROTATION_ANIMATION_DURATION = 1200;

	private ImageView mHeaderImage;
	private Animation mRotateAnimation;
	private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	
	public RollingAnimationHeaderView(Context context) {
		super(context);
	}

	public RollingAnimationHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View genContentView() {
		mHeaderImage = new ImageView(context);
		mHeaderImage.setImageResource(getRollingAnimationImageRes());

		/**
		 * Create Rotate Animation for Loading Progress
		 */
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

		mRotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		
		return mHeaderImage;
	}

	
	@Override
	protected void onStateNormal() {
		mHeaderImage.clearAnimation();
		if(mHeaderImageMatrix != null){
			// Resets to identity so the next pull starts from an unrotated image.
			mHeaderImageMatrix.reset();
			mHeaderImage.setImageMatrix(mHeaderImageMatrix);
		}
	}

	@Override
	protected void onStateReady() {

	}

	@Override
	protected void onStateRefreshing() {
		mHeaderImage.startAnimation(mRotateAnimation);
	}


	@Override
	public void onPull(float pullScale) {
		// An image that has not been laid out yet has width 0, so this check tries again on the
		// next call.
		if (mRotationPivotX == 0) {
			mRotationPivotX = mHeaderImage.getWidth() / 2f;
			mRotationPivotY = mHeaderImage.getHeight() / 2f;
		}
		// Worked example: pullScale 100 gives 0.5*360-180 = 0, 150 gives 90 and 200 gives 180; abs
		// drops the sign, so -150 also gives 90.
		float rotateTimes = Math.abs(pullScale / 200) * 360 - 180;
		// Clamps to 0..180, so pulls up to 100 leave the image unrotated and pulls beyond 200 hold
		// it at 180 degrees.
		float angle = Math.max(0, Math.min(180, rotateTimes));
		mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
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
