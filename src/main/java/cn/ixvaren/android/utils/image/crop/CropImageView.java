/*
 * Keeps two rectangles in view coordinates: imageRect, where FIT_CENTER places the drawable, and
 * frameRect, the square crop frame. resetFrame recomputes both after a layout change or a new
 * bitmap. Drags move frameRect but keep it inside imageRect, and onDraw shades everything around
 * it. getCroppedBitmap maps the frame back into bitmap pixels through the inverse image matrix.
 */
package cn.ixvaren.android.utils.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 居中显示图片, 上面盖一个可拖动的正方形裁剪框, 框的边长为图片显示区域较短的一边。
 */
public class CropImageView extends ImageView {
    /**
     * Translucent black, alpha 0x99 out of 0xff, painted over everything outside the frame.
     */
    private static final int SHADOW_COLOR = 0x99000000;

    /** 图片在View中的显示区域 */
    private RectF imageRect = new RectF();
    /** 裁剪框, View坐标 */
    private RectF frameRect = new RectF();

    private Paint shadowPaint = new Paint();
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame math relies on the drawable being scaled evenly and centred, which FIT_CENTER
        // provides.
        setScaleType(ScaleType.FIT_CENTER);
        shadowPaint.setColor(SHADOW_COLOR);
        framePaint.setColor(0xffffffff);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke, converted to pixels by the screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The image matrix depends on the view size, so the frame is re-centred only when the
        // bounds actually change.
        if (changed) {
            resetFrame();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Re-centres the frame for the new image. A frame computed before the first layout is
        // replaced once onLayout reports a change.
        resetFrame();
    }

    /**
     * 裁剪框回到图片中央
     */
    private void resetFrame() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Mapping the drawable bounds through the image matrix gives the displayed rectangle. For
        // example, a 1000x500 image in a 500x500 view becomes 500x250 with its top at 125.
        getImageMatrix().mapRect(imageRect);
        // The image matrix works in the content area, so adding the padding gives view
        // coordinates.
        imageRect.offset(getPaddingLeft(), getPaddingTop());

        // In that example side is 250, so the frame starts centred at left 125, top 125, right
        // 375, bottom 375.
        float side = Math.min(imageRect.width(), imageRect.height());
        float left = imageRect.centerX() - side / 2;
        float top = imageRect.centerY() - side / 2;
        frameRect.set(left, top, left + side, top + side);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true for DOWN is what lets the view receive the following MOVE events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the last event, not since the first touch.
                moveFrame(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 移动裁剪框, 裁剪框不会移出图片
     */
    private void moveFrame(float dx, float dy) {
        // dx is clamped to the room left on each side. For example, a frame at left 125 with the
        // image at left 0 can move at most -125. A frame as wide as the image gets 0 for both
        // bounds, so it can only move along the other axis.
        dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
        dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
        frameRect.offset(dx, dy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw until a drawable and a layout have set the frame.
        if (frameRect.isEmpty()) {
            return;
        }
        // 裁剪框外的部分变暗
        canvas.drawRect(0, 0, getWidth(), frameRect.top, shadowPaint);
        // The top and bottom bands span the full width, and the side pieces cover only the frame's
        // height, so no area is darkened twice.
        canvas.drawRect(0, frameRect.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, shadowPaint);
        canvas.drawRect(frameRect.right, frameRect.top, getWidth(), frameRect.bottom, shadowPaint);
        canvas.drawRect(frameRect, framePaint);
    }

    /**
     * 裁剪框内的图片; 没有图片或还没有布局时返回null
     */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || frameRect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // View坐标转为图片坐标
        Matrix inverse = new Matrix();
        // The inverse matrix takes content-area coordinates back to bitmap pixels, which is why
        // the padding is removed first.
        getImageMatrix().invert(inverse);
        RectF rect = new RectF(frameRect);
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(rect);

        // Values are rounded and clamped so createBitmap is never asked for a region outside the
        // bitmap. Near an edge this can make the result slightly smaller than a square.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(rect.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(rect.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
