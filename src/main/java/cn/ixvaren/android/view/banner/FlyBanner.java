/*
 * Builds a looping image banner: a full-size ViewPager with an optional indicator row of title
 * text and/or page points laid over it, configured from FlyBanner XML attributes during
 * construction. setup(adapter) must be called afterwards; it creates the points, shows pager item
 * 1 and starts a Handler that advances the pager every autoPalyTime milliseconds. Pager items 0
 * and the last item act as wrap pages and are swapped for their counterparts once scrolling
 * settles, while onPageSelected maps pager items to real positions for the points, the title and
 * the external listener. Touches and window attach/detach pause and resume auto play.
 */
package cn.ixvaren.android.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;

public class FlyBanner extends RelativeLayout {

	/**
	 * Null until setup() runs; onAttachedToWindow checks for that, and the page listener and
	 * points are only wired up inside setup.
	 */
	private BaseFlyBannerAdaper adapter;

	private ViewPager viewPager;
	/**
	 * Stays null when needIndicator is false; the title and point children are created only for
	 * the chosen indicator style.
	 */
	private LinearLayout llIndicator;

	private TextView tvTitle;
	private LinearLayout llIndicatorPoint;

	/**
	 * True when the adapter reports exactly one page; it hides the indicator and keeps auto play
	 * and touch pausing off.
	 */
	private boolean isOneImg = false;
	private boolean autoPlayAble = true;// 只有一张图片时不可开启自动播放
	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private int autoPalyTime = 3000;
	/**
	 * Guards startAutoPlay so repeated calls from touch up, attach or setup do not queue a second
	 * pending advance message.
	 */
	private boolean isAutoPlaying = false;
	private static final int WHAT_AUTO_PLAY = 1000;
	/**
	 * Pager item last selected, kept in step by onPageSelected; the auto-play handler increments
	 * it to pick the next item.
	 */
	private int currentPositon;

	private static final int INDICATOR_POSITION_TOP = 0;// 指示器的显示位置
														// 上
	private static final int INDICATOR_POSITION_BOTTOM = 1;// 指示器的显示位置
															// 下

	private static final int INDICATOR_STYLE_BOTH = 0;// 指示器风格为标题和焦点都显示
	private static final int INDICATOR_STYLE_ONLY_TITLE = 1;// 指示器风格为仅标题
	private static final int INDICATOR_STYLE_ONLY_POINT = 2;// 指示器风格为仅焦点显示

	private static final int INDICATOR_POINT_POSITION_LEFT = 0;// 焦点位于左侧
	private static final int INDICATOR_POINT_POSITION_CENTER = 1;// 焦点位于中央
	private static final int INDICATOR_POINT_POSITION_RIGHT = 2;// 焦点位于右侧

	private static final int DEFAULT_INDICATOR_TITLE_MAX_LINE = 1;// 默认标题最大行数
															

	private static final int DEFAULT_INDICATOR_TETLE_TEXT_COLOR = Color.WHITE;// 默认标题颜色

	/**
	 * Indicator padding in pixels, converted from 5dp and 3dp in init.
	 */
	private int leftAndRight;
	private int topAndBottom;

	/**
	 * Image used for every point; switchToPoint toggles each point's enabled state to mark the
	 * current page.
	 */
	private int pointImageResId;

	public FlyBanner(Context context) {
		this(context, null);
	}

	public FlyBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlyBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	// ---------------------------------------------------------------------------------
	// | 1. init
	// ---------------------------------------------------------------------------------

	private void init(Context context, AttributeSet attrs) {
		// Turns off the overscroll effect on the banner container itself.
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Converted once here because initIndicator and the title padding reuse them.
		leftAndRight = DensityUtil.dip2px(context, 5);
		topAndBottom = DensityUtil.dip2px(context, 3);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlyBanner);

		pointImageResId = typedArray.getResourceId(R.styleable.FlyBanner_indicatorPointImageRes, R.drawable.zylib_flybanner_point_default_image_selector);

		// init the viewpager
		initViewPager(context, typedArray);

		// init indicator
		boolean needIndicator = typedArray.getBoolean(R.styleable.FlyBanner_needIndicator, true);

		if (needIndicator) {
			initIndicator(context, typedArray);
		}

		// Must come after initViewPager and initIndicator, since both read from typedArray.
		typedArray.recycle();

	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param context
	 * @param typedArray
	 */

	private void initViewPager(Context context, TypedArray typedArray) {
		viewPager = new ViewPager(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added first so the indicator row, added later, is drawn above the pager.
		addView(viewPager, layoutParams);
	}

	/**
	 * 初始化小圆圈和文字指示器
	 * 
	 * @param context
	 * @param typedArray
	 */

	private void initIndicator(Context context, TypedArray typedArray) {

		llIndicator = new LinearLayout(context);
		llIndicator.setOrientation(LinearLayout.HORIZONTAL);
		llIndicator.setGravity(Gravity.CENTER_VERTICAL);

		// 0 means the attribute is absent; then a fixed ARGB colour with alpha 0x66 is used, so
		// the pager shows through.
		int indicatorBackgroundResId = typedArray.getResourceId(R.styleable.FlyBanner_indicatorBackgroundDrawableRes, 0);

		if (indicatorBackgroundResId != 0) {
			llIndicator.setBackgroundResource(indicatorBackgroundResId);
		} else {
			llIndicator.setBackgroundColor(0x66666666);
		}

		llIndicator.setPadding(leftAndRight, topAndBottom, leftAndRight, topAndBottom);

		int mIndicatorStyle = typedArray.getInteger(R.styleable.FlyBanner_indicatorStyle, INDICATOR_STYLE_BOTH);
		int mDrawablePosition = typedArray.getInteger(R.styleable.FlyBanner_indicatorPointPosition, INDICATOR_POINT_POSITION_RIGHT);

		// Zero width with weight 1 gives the title whatever width the points leave, so long titles
		// are ellipsized instead of pushing the points out.
		LinearLayout.LayoutParams titleParm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParm.weight = 1;
		LinearLayout.LayoutParams pointParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// An unrecognised style adds nothing, leaving tvTitle and llIndicatorPoint null, so
		// switchToPoint then updates nothing.
		switch (mIndicatorStyle) {
		case INDICATOR_STYLE_ONLY_TITLE:
			tvTitle = genIndicatorTitle(context, typedArray);
			llIndicator.addView(tvTitle, titleParm);
			break;
		case INDICATOR_STYLE_ONLY_POINT:
			llIndicatorPoint = genIndicatorPointContainer(context, typedArray);
			// With no title in the row, the row's gravity alone places the point container left,
			// centre or right.
			switch (mDrawablePosition) {
			case INDICATOR_POINT_POSITION_LEFT:
				llIndicator.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				break;
			case INDICATOR_POINT_POSITION_CENTER:
				llIndicator.setGravity(Gravity.CENTER);
				break;
			case INDICATOR_POINT_POSITION_RIGHT:
				llIndicator.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				break;
			}
			llIndicator.addView(llIndicatorPoint, pointParm);
			break;
		case INDICATOR_STYLE_BOTH:
			llIndicatorPoint = genIndicatorPointContainer(context, typedArray);
			tvTitle = genIndicatorTitle(context, typedArray);
			switch (mDrawablePosition) {
			case INDICATOR_POINT_POSITION_LEFT:
				tvTitle.setPadding(leftAndRight, 0, 0, 0);
				llIndicator.addView(llIndicatorPoint, pointParm);
				llIndicator.addView(tvTitle, titleParm);
				break;
			// Only the points are added here; tvTitle is still created and receives text from
			// switchToPoint, but it is not in the row.
			case INDICATOR_POINT_POSITION_CENTER:
				llIndicator.setGravity(Gravity.CENTER);
				llIndicator.addView(llIndicatorPoint, pointParm);
				break;
			case INDICATOR_POINT_POSITION_RIGHT:
				// Padding sits on the side facing the points, keeping a gap between title and
				// points.
				tvTitle.setPadding(0, 0, leftAndRight, 0);
				llIndicator.addView(tvTitle, titleParm);
				llIndicator.addView(llIndicatorPoint, pointParm);
				break;
			default:
				break;
			}

			break;
		}

		// indicatorPosition: 0 aligns the row to the top, 1 (the default) to the bottom.
		int indicatorPostion = typedArray.getInteger(R.styleable.FlyBanner_indicatorPosition, INDICATOR_POSITION_BOTTOM);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		switch (indicatorPostion) {

		case INDICATOR_POSITION_TOP:
			lp.addRule(ALIGN_PARENT_TOP);
			break;
		case INDICATOR_POSITION_BOTTOM:
			lp.addRule(ALIGN_PARENT_BOTTOM);
			break;
		default:
			break;
		}

		// Applied only as a bottom margin, whichever edge the row is aligned to; 0 leaves the
		// margins untouched.
		int indicatorMargins = typedArray.getDimensionPixelSize(R.styleable.FlyBanner_indicatorMarginBottom, 0);

		if (indicatorMargins != 0) {
			lp.setMargins(0, 0, 0, indicatorMargins);
		}

		addView(llIndicator, lp);
	}

	/**
	 * 生成文字指示器
	 * 
	 * @param context
	 * @param typedArray
	 * @return
	 */

	private TextView genIndicatorTitle(Context context, TypedArray typedArray) {

		TextView tvTitle = new TextView(context);

		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(typedArray.getColor(R.styleable.FlyBanner_indicatorTitleTextColor, DEFAULT_INDICATOR_TETLE_TEXT_COLOR));
		tvTitle.setMaxLines(typedArray.getInteger(R.styleable.FlyBanner_indicatorTitleTextMaxLine, DEFAULT_INDICATOR_TITLE_MAX_LINE));// 默认为最大只能显示一行
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);// 超出部分显示省略号

		return tvTitle;
	}

	/**
	 * 生成表示ViewPager页数的小圆点
	 * 
	 * @param context
	 * @param typedArray
	 * @return
	 */

	private LinearLayout genIndicatorPointContainer(Context context, TypedArray typedArray) {

		LinearLayout llPointContainer = new LinearLayout(context);
		llPointContainer.setOrientation(LinearLayout.HORIZONTAL);
		llPointContainer.setGravity(Gravity.CENTER_VERTICAL);

		return llPointContainer;
	}

	/**
	 * 动态添加图片地址和标题
	 * 
	 * @param adapter
	 */
	public void setup(BaseFlyBannerAdaper adapter) {
		// Assigned first because setupPoints and switchToPoint read the adapter.
		this.adapter = adapter;

		// Computed before setupPoints and startAutoPlay, which both depend on it.
		isOneImg = adapter.getCount() == 1;

		if (isOneImg) {
			if (llIndicator != null) {
				llIndicator.setVisibility(View.GONE);
			}
		} else {
			if (llIndicator != null) {
				llIndicator.setVisibility(View.VISIBLE);
			}
			setupPoints();
		}

		viewPager.setAdapter(adapter);
		// Page mapping and point switching begin only once this listener is added here.
		viewPager.addOnPageChangeListener(mOnPageChangeListener);
		viewPager.setCurrentItem(1, false);// 默认显示第二张图片

		if (!isOneImg) {
			startAutoPlay();// 开起延时轮播图播放
		}
	}

	private void setupPoints() {
		// 根据imagesize添加选中的背景，默认添加为未选中
		if (llIndicatorPoint != null) {
			llIndicatorPoint.removeAllViews();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			params.setMargins(5, 10, 5, 10);

			// One point per real page rather than per pager item, so wrap pages get no point of
			// their own.
			int size = adapter.getRealCount();
			for (int i = 0; i < size; i++) {
				ImageView pointImage = new ImageView(getContext());
				pointImage.setLayoutParams(params);
				pointImage.setImageResource(pointImageResId);
				llIndicatorPoint.addView(pointImage);
			}
		}

		// Runs even without a point container so the title shows the first real item's text.
		switchToPoint(0);
	}

	// ---------------------------------------------------------------------------------
	// | 2. controller
	// ---------------------------------------------------------------------------------

	/**
	 * 切换小圆点的状态
	 * 
	 * @param realPosition
	 */

	private void switchToPoint(int realPosition) {
		// No indicator row means neither points nor title exist to update.
		if (llIndicator == null) {
			return;
		}
		if (llIndicatorPoint != null) {
			// All points are disabled, then only the one at realPosition is enabled; realPosition
			// must be below the point count, since getChildAt returns null otherwise.
			for (int i = 0; i < llIndicatorPoint.getChildCount(); i++) {
				llIndicatorPoint.getChildAt(i).setEnabled(false);
			}
			llIndicatorPoint.getChildAt(realPosition).setEnabled(true);
		}
		if (tvTitle != null) {
			tvTitle.setText(adapter.getItemTitle(realPosition));
		}
	}

	// ---------------------------------------------------------------------------------
	// | 3. touch events
	// ---------------------------------------------------------------------------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pausing on ACTION_DOWN keeps a timed advance from moving the page under the user's
		// finger; up, cancel or outside resumes it, and the event is always passed on so the pager
		// still scrolls.
		if (autoPlayAble && !isOneImg) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stopAutoPlay();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				startAutoPlay();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// ---------------------------------------------------------------------------------
	// | 4. auto start setting
	// ---------------------------------------------------------------------------------

	public void startAutoPlay() {
		if (autoPlayAble && !isAutoPlaying) {
			isAutoPlaying = true;
			mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPalyTime);
		}
	}

	public void stopAutoPlay() {
		if (autoPlayAble && isAutoPlaying) {
			isAutoPlaying = false;
			// Removing the pending message ends the handler's self-reposting chain.
			mAutoPlayHandler.removeMessages(WHAT_AUTO_PLAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if setup ran with more than one page, mirroring the check in setup.
		if (adapter != null && !isOneImg) {
			startAutoPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped before super so no pending advance keeps driving a detached pager.
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------------------------
	// | 5. on page change/auto play callback
	// ---------------------------------------------------------------------------------

	private Handler mAutoPlayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Moves one item forward with a smooth scroll and reposts itself, so advances continue
			// until stopAutoPlay removes the message; reaching the last pager item is then undone
			// by the wrap in onPageScrollStateChanged.
			currentPositon++;
			viewPager.setCurrentItem(currentPositon);
			mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPalyTime);

		}
	};

	// ---------------------------------------------------------------------------------
	// | 6. event callback
	// ---------------------------------------------------------------------------------

	public static interface OnPageSelectedListener {
		/**
		 * Receives the position from the adapter's toRealPosition, not the raw pager item.
		 */
		void onPageSelected(int realPosition);
	}

	private OnPageSelectedListener mOnPageSelectedListener;

	public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
		this.mOnPageSelectedListener = onPageSelectedListener;
	}

	// ---------------------------------------------------------------------------------
	// | 7. page change/scroll events processing
	// ---------------------------------------------------------------------------------

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Swapping only when scrolling is idle avoids cutting into the slide animation. With a
			// count of 5, lastItem is 3: settling on item 0 jumps to 3, settling on item 4 jumps
			// to 1, both without animation.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int currentItem = viewPager.getCurrentItem();
				int lastItem = viewPager.getAdapter().getCount() - 2;
				if (currentItem == 0) {
					viewPager.setCurrentItem(lastItem, false);
				} else if (currentItem == lastItem + 1) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// ignore
		}

		@Override
		public void onPageSelected(int position) {
			// The modulo keeps the value below the adapter's count; the pager item is stored for
			// the auto-play handler.
			currentPositon = position % adapter.getCount();

			int realPositon = adapter.toRealPosition(currentPositon);

			switchToPoint(realPositon);

			// Called after the indicator is updated, and only if a listener was set.
			if (mOnPageSelectedListener != null) {
				mOnPageSelectedListener.onPageSelected(realPositon);
			}
		}

	};

}
