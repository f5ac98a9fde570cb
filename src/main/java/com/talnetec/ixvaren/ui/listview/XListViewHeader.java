/*
 * Pull-to-refresh header for a list. It holds an inner container whose height the caller sets as
 * the user drags. Depending on the style chosen at construction, it shows either a rotating image
 * or a CharacterAnimationView. While pulling, onPullImpl turns the image through a matrix in
 * proportion to the drag. setState then starts the looping spin or the character animation on
 * refreshing, and undoes it on return to normal. setVisiableHeight and getVisiableHeight act on
 * the inner container, not on this layout.
 */
package com.talnetec.ixvaren.ui.listview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.anim.character.CharacterAnimationView;

import com.talnetec.ixvaren.R;

public class XListViewHeader extends LinearLayout {
	/**
	 * 使用转动图标的头部样式
	 */
	public static final int STYLE_ROLLING_ANIM = 0;
	/**
	 * 使用带动画的文字作为头部元素
	 */
	public static final int STYLE_CHARACTER_ANIM = 1;
	
    private LinearLayout mContainer;
    //箭头图标
    private ImageView mHeaderImage;
    private Matrix mHeaderImageMatrix;
    /**
     * Only initRollingAnimStyleHeader sets this, and it sets it to true, so onPullImpl takes the
     * proportional branch of 90 degrees per 200 pixels.
     */
    private boolean mRotateDrawableWhilePulling;
    /**
     * The centre of the image is computed lazily on the first pull, because the image has no size
     * before layout; zero means it has not been computed yet.
     */
    private float mRotationPivotX, mRotationPivotY;

    private CharacterAnimationView characterAnimView;

    /**
     * Looping spin played while refreshing: two full turns about the image centre every 1200 ms,
     * at constant speed, restarting forever.
     */
    private Animation mRotateAnimation;
    static final int ROTATION_ANIMATION_DURATION = 1200;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    
    private int mState = STATE_NORMAL;

    private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    private int mHeaderStyle = STYLE_ROLLING_ANIM;
    
    public XListViewHeader(Context context, int style) {
        super(context);
        this.mHeaderStyle = style;
        initView(context);
    }

    /**
     * Inflation from XML never sets the style, so headers built this way use the rolling image
     * style.
     */
    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressWarnings("deprecation")
	private void initView(Context context) {
        // 初始情况，设置下拉刷新view高度为0
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		
		// The style must already be set when this runs, because it picks both the layout and which
		// init method looks up the views.
		int layout = mHeaderStyle == STYLE_ROLLING_ANIM ? R.layout.xlistview_header : R.layout.character_anim_header_view;
		
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(layout, null);
		
        if(mHeaderStyle == STYLE_ROLLING_ANIM) {
        	initRollingAnimStyleHeader();
        } else {
        	initCharacterAnimStyleHeader();
        }
        
        addView(mContainer, lp);
        // Bottom gravity places the container at the bottom of this layout, so as its height grows
        // the content is revealed from that edge.
        setGravity(Gravity.BOTTOM);
    }

    private void initRollingAnimStyleHeader() {
        mHeaderImage = (ImageView) mContainer.findViewById(R.id.xlistview_header_image);
        mRotateDrawableWhilePulling = true;
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
        mHeaderImageMatrix = new Matrix();
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        mRotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
    }

    private void initCharacterAnimStyleHeader() {
    	characterAnimView = (CharacterAnimationView) mContainer.findViewById(R.id.character_anim_view);

    	//如果想使用自定义文字，可以如下操作
    	characterAnimView.setText(getContext().getString(R.string.school_motto));
    	characterAnimView.initView();
    }
    
    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Repeated calls with the current state return early, so a running animation is not
        // restarted. STATE_READY causes no visual change here; it is only recorded.
        if (state == mState) return;

        if (state == STATE_REFRESHING) {	// 显示进度
        	if(mHeaderStyle == STYLE_ROLLING_ANIM) {
        		mHeaderImage.startAnimation(mRotateAnimation);
        	} else {
        		characterAnimView.startAnimation();
        	}
        } else if (state == STATE_NORMAL) { 
        	
        	if(mHeaderStyle == STYLE_ROLLING_ANIM) { // 显示箭头图片
	            mHeaderImage.clearAnimation();
	            // Resetting the matrix removes the rotation left by onPullImpl, so the image
	            // returns upright.
	            if (mHeaderImageMatrix != null) {
	                mHeaderImageMatrix.reset();
	                mHeaderImage.setImageMatrix(mHeaderImageMatrix);
	            }
        	} else {
        		characterAnimView.stopAnimation();
        	}
        }
        mState = state;
    }

    /**
     * 下拉时进行的动画
     * 
     * @param pullDis 下拉距离
     */
    public void onPullImpl(float pullDis) {
        // The character style has no pull feedback; only the rolling image reacts to the drag
        // distance.
        if(mHeaderStyle == STYLE_ROLLING_ANIM) {
        	if (mRotationPivotX == 0) {
        		mRotationPivotX = mHeaderImage.getWidth() / 2.0f;
        		mRotationPivotY = mHeaderImage.getHeight() / 2.0f;
        	}

            // Example: a 100-pixel pull gives a ratio of 0.5 and, when rotating while pulling, 45
            // degrees. The sign of the distance is dropped, so pulls in either direction rotate
            // the same way.
            float pullRatio = Math.abs(pullDis / (200.0f));
            float angle;
            if (mRotateDrawableWhilePulling) {
                angle = pullRatio * 90f;
            } else {
                // This branch keeps the image still for the first 100 pixels, then turns it up to
                // a cap of 180 degrees: a ratio of 0.75 gives 270 - 180 = 90.
                angle = Math.max(0f, Math.min(180f, pullRatio * 360f - 180f));
            }

            mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
            mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        }
    }

    /**
     * 设置头部高度
     * 
     * @param height the height to set
     */
    public void setVisiableHeight(int height) {
        // Negative heights are clamped to zero, which hides the header entirely.
        if (height < 0) {
            height = 0;
        }
        // Reuses the params assigned in initView; setLayoutParams requests a new layout with the
        // new height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height from the last layout pass, so it can lag behind a value just passed
        // to setVisiableHeight.
        return mContainer.getHeight();
    }
}
