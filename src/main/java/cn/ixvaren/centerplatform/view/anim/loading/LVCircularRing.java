/*
 * Draws a full ring in the view colour with a 100-degree arc in the bar colour on top, and spins
 * the arc by animating its start angle. startAnim runs an endless linear animation from 0 to 360,
 * one turn per second, whose updates store the angle and invalidate the view. onDraw reads that
 * angle on each frame, and stopAnim cancels the animation.
 */
package cn.ixvaren.centerplatform.view.anim.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画：圆环上转动的一段弧
 */
public class LVCircularRing extends View {

    private final Paint viewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float startAngle;
    private ValueAnimator animator;

    public LVCircularRing(Context context) {
        super(context);
        viewPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewColor(int color) {
        viewPaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, and the rect is inset by that amount so the
        // stroke stays inside the bounds; a 100x100 view gets stroke 10 and a ring spanning 10 to
        // 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        viewPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(rect, 0, 360, false, viewPaint);
        canvas.drawArc(rect, startAngle, 100, false, barPaint);
    }

    public void startAnim() {
        // Cancelling first means repeated startAnim calls leave only the newest animator running.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
