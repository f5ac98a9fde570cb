/*
 * Grid whose items can be dragged to new places, auto-scrolling near the top and bottom.
 * ACTION_DOWN in dispatchTouchEvent records the touch point, target position, item view, screen
 * offsets and scroll borders. A caller then invokes startDrag, which hides that item and floats a
 * scaled snapshot in a WindowManager overlay. Each move repositions the overlay, swaps positions
 * through onSwapItem (reporting onChange) and posts mScrollRunnable. On ACTION_UP,
 * dispatchTouchEvent reports onDrop(start, drop) before onTouchEvent ends the drag with
 * onStopDrag. Adapter items must be ZyApp instances, and the context must be an Activity.
 */
package com.talnetec.ixvaren.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.ixvaren.android.utils.Compress;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.ZyApp;

/**
 * DragGridView, 是一个可以拖拽的GridView，拖拽时有动画效果。item粘附于手指拖动，
 * 如果拖到顶部或底部，自动向上、下移动。
 *
 */
public class DragGridView extends GridView {
    /**
     * Pixel offset added to or taken from the dragged item's top on each auto-scroll pass.
     */
    private static final int speed = 400; // 滚动速度
    private boolean isOnEditMode;
    private boolean dragEnable;
    private boolean isOnShowLockedMode;

    private boolean isDebug = false;
    private boolean isDrag = false;

    private int mDownX;
    private int mDownY;
    private int moveX;
    private int moveY;

    private int mDragPosition;
    private int startDragPosition;
    private int dropPosition;

    private int mOffset2Top;
    private int mOffset2Left;

    private int mStatusHeight;
    /**
     * Quarter and three-quarter heights of the grid, recomputed on every accepted ACTION_DOWN.
     */
    private int mDownScrollBorder;
    private int mUpScrollBorder;

    private ImageView mDragImageView;
    private Bitmap mDragBitmap;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;

    private int mPoint2ItemTop, mPoint2ItemLeft;
    private Vibrator mVibrator;

    private ListAdapter mAdapter;
    private OnChanageListener onChanageListener;
    private View mStartDragItemView;

    /**
     * 负责拖拽具体item逻辑的Runnable
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY;
            // A finger below the three-quarter line passes a top 400 px higher to
            // smoothScrollToPositionFromTop, so later rows scroll into view. Above the quarter
            // line the content moves the other way. For example, with height 800 the borders are
            // 200 and 600, and moveY 700 gives scrollY -400.
            if (moveY > mUpScrollBorder) {
                scrollY = -speed;
                // Re-posting with zero delay repeats the pass on each message loop until the
                // finger returns to the middle band.
                mHandler.postDelayed(mScrollRunnable, 0);
            } else if (moveY < mDownScrollBorder) {
                scrollY = speed;
                mHandler.postDelayed(mScrollRunnable, 0);
            } else {
                scrollY = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }

            // Swapping again here lets items change under a finger that stays still while the grid
            // scrolls.
            onSwapItem(moveX, moveY);
            View v = getChildAt(mDragPosition - getFirstVisiblePosition());
            smoothScrollToPositionFromTop(mDragPosition, v.getTop() + scrollY);
        }
    };

    private Handler mHandler = new Handler();

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mStatusHeight = getStatusHeight(context); // 获取状态栏的高度
    }

    /**
     * 放在 ScrollView 中，按全部行的高度测量（同 XXListView），所有应用都显示出来
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The maximum size is shifted right by 2 because a MeasureSpec keeps its mode in the top
        // two bits. This makes the largest size that still fits the 30-bit size field.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }


    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    /**
     * Needs mStartDragItemView from an accepted ACTION_DOWN; otherwise it throws
     * NullPointerException.
     */
    public void startDrag() {
        isDrag = true;
        mVibrator.vibrate(50);

        mStartDragItemView.setVisibility(View.INVISIBLE);
        mStartDragItemView.setDrawingCacheEnabled(true);

        // Copies the cache before destroyDrawingCache frees it, then scales the copy to 1.1×.
        mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getDrawingCache());
        mDragBitmap = Compress.scale(mDragBitmap, 1.1f);

        mStartDragItemView.destroyDrawingCache();

        // 初始化一个可以跟随手指在窗口移动的ImageView
        createDragImage(mDragBitmap, mDownX, mDownY);

        // Start and drop both begin at the pressed position, so a drop without any swap reports
        // the same value twice.
        dropPosition = startDragPosition = mDragPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With dragging disabled, none of the drag fields are touched.
        if (!dragEnable) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (isDebug) {
                    App.Logger.e("vvvvvvvvv", "dispatchTouchEvent_ACTION_DOWN");
                }

                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();

                mDragPosition = pointToPosition(mDownX, mDownY);

                // An early return leaves mStartDragItemView from the previous press.
                if (mDragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                if (mAdapter.getItem(mDragPosition) == null) {
                    return super.dispatchTouchEvent(ev);
                }

                // In edit mode, an item whose isEditable() is true is not prepared for dragging.
                if (isOnEditMode()) {
                    int pt = pointToPosition(mDownX, mDownY);
                    if (((ZyApp) mAdapter.getItem(pt)).isEditable()) {
                        return super.dispatchTouchEvent(ev);
                    }
                }

                if (isOnShowLockedMode()) {
                    return super.dispatchTouchEvent(ev);
                }

                // 获取手指触摸点在item中的位置
                mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
                // The finger's offset inside the item keeps the overlay from jumping so that its
                // corner sits under the finger.
                mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
                mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
                // Raw minus local coordinates gives this grid's origin on screen.
                mOffset2Top = (int) (ev.getRawY() - mDownY);
                mOffset2Left = (int) (ev.getRawX() - mDownX);
                mDownScrollBorder = getHeight() / 4;
                mUpScrollBorder = getHeight() * 3 / 4;

                break;
            case MotionEvent.ACTION_MOVE:
                if (isDebug) {
                    App.Logger.e("vvvvvvvvv", "dispatchTouchEvent_ACTION_MOVE");
                }

                break;
            case MotionEvent.ACTION_UP:
                if (isDebug) {
                    App.Logger.e("vvvvvvvvv", "dispatchTouchEvent_ACTION_UP");
                }

                // Stops auto-scroll on every release, dragging or not.
                mHandler.removeCallbacks(mScrollRunnable);
                // This runs before onTouchEvent clears isDrag, so onDrop fires only for a drag
                // that actually started.
                if (onChanageListener != null && isDrag) {
                    if (isDebug) {
                        App.Logger.e("vvvvvvvvv", "startDragPosition=" + startDragPosition + " dropPosition=" + dropPosition);
                    }
                    onChanageListener.onDrop(startDragPosition, dropPosition);
                }

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnable) {
            return super.onTouchEvent(ev);
        }

        // Drag handling needs both a started drag and a live overlay.
        if (!isDrag || mDragImageView == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDebug) {
                    App.Logger.e("vvvvvvvvv", "onTouchEvent_ACTION_MOVE");
                }

                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                onDragItem(moveX, moveY); // 拖动item
                break;
            case MotionEvent.ACTION_UP:
                if (isDebug) {
                    App.Logger.e("vvvvvvvvv", "onTouchEvent_ACTION_UP");
                }

                // onStopDrag already clears isDrag, so the next line only repeats that.
                onStopDrag();
                isDrag = false;
                break;
            // A cancelled gesture ends the drag without onDrop.
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mScrollRunnable);
                onStopDrag();
                break;
            default:
                break;
        }
        // Consumes every event during a drag, so the grid's own scrolling and clicks do not run.
        return true;
    }

    /**
     * 创建拖动的镜像
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Places the overlay at the item's screen origin. For example, an item left at 100 touched
        // at 130 gives mPoint2ItemLeft 30, and with a grid offset of 20 the overlay x is 120. y
        // also subtracts the status bar height.
        mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = (downY - mPoint2ItemTop + mOffset2Top - mStatusHeight);
        mWindowLayoutParams.alpha = 0.75f; // 透明度
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets touches pass through the overlay, so they keep reaching this grid
        // during the drag.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }

    /**
     * 从界面上面移动拖动镜像
     */
    private void removeDragImage() {
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * 拖移item
     *
     * @param x
     * @param y
     */
    private void onDragItem(int x, int y) {
        mWindowLayoutParams.x = x - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = y - mPoint2ItemTop + mOffset2Top - mStatusHeight;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新镜像的位置

        onSwapItem(x, y);

        mHandler.post(mScrollRunnable);
    }

    private void onSwapItem(int x, int y) {
        int tempPosition = pointToPosition(x, y);
        if (tempPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        // Empty and locked targets are never swapped into, so locked items keep their places.
        if (mAdapter.getItem(tempPosition) == null) {
            return;
        }
        if (((ZyApp) mAdapter.getItem(tempPosition)).isLocked()) {
            return;
        }

        if (tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION) {
            // The target slot is hidden because the dragged item now stands there, and the slot it
            // left becomes visible again.
            getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);

            if (onChanageListener != null) {
                onChanageListener.onChange(mDragPosition, tempPosition);
            }

            // Both fields follow the last swap, so onDrop reports the final slot.
            mDragPosition = tempPosition;
            dropPosition = tempPosition;
        }
    }

    public void onStopDrag() {
        // Shows the slot the dragged item currently occupies, then removes the overlay.
        getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
        isDrag = false;
        removeDragImage();
    }

    public boolean isDrag() {
        return isDrag;
    }

    private static int getStatusHeight(Context context) {
        int statusHeight = 0;
        Rect localRect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        // A zero visible-frame top falls back to the platform's internal status_bar_height dimen,
        // read by reflection. If that fails, the result stays 0.
        if (0 == statusHeight) {
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int statusBarHeightId = Integer.parseInt(localClass.getField("status_bar_height")
                        .get(localObject).toString());
                statusHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Kept so that touch and swap handling can call getItem; it must be set before any drag
        // touch.
        this.mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setOnEditMode(boolean isOnEditMode) {
        this.isOnEditMode = isOnEditMode;
    }

    public boolean isOnEditMode() {
        return isOnEditMode;
    }

    /**
     * onChange may fire many times during one drag, while onDrop fires once on release with the
     * first and final positions.
     */
    public interface OnChanageListener {
        /**
         * change的方法一定会在drop方法之前调用，详见 {@link DragGridView#onSwapItem(int, int)}。
         *
         * @param oldPosition
         * @param newPosition
         */
        void onChange(int oldPosition, int newPosition);

        void onDrop(int starPosition, int dropPosition);
    }

    public boolean isOnShowLockedMode() {
        return isOnShowLockedMode;
    }

    public void setOnShowLockedMode(boolean isOnShowLockedMode) {
        this.isOnShowLockedMode = isOnShowLockedMode;
    }


    public boolean isDragEnable() {
        return dragEnable;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }


    public View getStartDragItemView() {
        return mStartDragItemView;
    }
}
