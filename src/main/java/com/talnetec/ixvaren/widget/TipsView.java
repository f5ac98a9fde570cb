/*
 * Lets a counter view elsewhere on the screen be dragged away. attach installs a touch listener on
 * that target, and the listener writes positions into this view's fields and invalidates it, so
 * the dragged copy is drawn here rather than in the target. Positions are kept in this view's
 * coordinates by subtracting its on-screen location from the target's. On release, the distance
 * from the start point picks onComplete or onCancel. dragging is cleared first, so the copy
 * disappears in either case.
 */
package com.talnetec.ixvaren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 可拖动清除的新消息数：按住所附着的数字拖动，拖出一段距离后松手即清除（onComplete），
 * 否则数字回到原处（onCancel）。本视图铺满整个界面，拖动时在手指处画出数字。
 */
public class TipsView extends View {

    public interface Listener {
        void onStart(View view);

        void onComplete(View view);

        void onCancel(View view);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both lengths scale with density: 60 and 10 dp become 120 and 20 px at density 2.0.
     */
    private final float clearDistance;
    private final float radius;

    private boolean dragging;
    private float startX, startY, curX, curY;
    private String text = "";

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        clearDistance = 60 * density;
        radius = 10 * density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 让 target（一个显示新消息数的 TextView）可被拖动清除
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attach(final View target, final Listener listener) {
        target.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int[] location = new int[2];
                        int[] self = new int[2];
                        v.getLocationOnScreen(location);
                        getLocationOnScreen(self);
                        // Start is the target's center in this view's coordinates. Worked example:
                        // a 40 x 20 target at screen (300, 500), with this view at (0, 80), gives
                        // (320, 430).
                        startX = location[0] - self[0] + v.getWidth() / 2f;
                        startY = location[1] - self[1] + v.getHeight() / 2f;
                        curX = startX;
                        curY = startY;
                        // The text is copied once, at press time. A target that is not a TextView
                        // drags an empty red circle.
                        text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                        dragging = true;
                        listener.onStart(v);
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the target, so subtracting half its
                        // size turns them into an offset from its center. A finger at (50, 10) on
                        // a 40 x 20 target puts the copy 30 px right of the start.
                        curX = startX + event.getX() - v.getWidth() / 2f;
                        curY = startY + event.getY() - v.getHeight() / 2f;
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        invalidate();
                        // Uses straight-line distance from the start. With clearDistance 120, a
                        // drag of (90, 90) measures about 127 and completes, while (60, 60)
                        // measures about 85 and cancels. A system cancel is judged the same way as
                        // a release.
                        if (Math.hypot(curX - startX, curY - startY) > clearDistance) {
                            listener.onComplete(v);
                        } else {
                            listener.onCancel(v);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragging) {
            canvas.drawCircle(curX, curY, radius, circlePaint);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // until the text's vertical middle sits on curY, centering the number in the circle.
            canvas.drawText(text, curX, curY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
