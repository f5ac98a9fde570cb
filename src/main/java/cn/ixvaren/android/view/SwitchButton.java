/*
 * Draws its own track and thumb in onDraw, with the background and button drawable removed so only
 * that drawing shows. CompoundButton's click handling toggles the checked state, and setChecked
 * triggers the redraw.
 */
package cn.ixvaren.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.ixvaren.android.utils.DensityUtil;

/**
 * 开关按钮: 点击切换选中状态。选中时轨道为绿色、圆钮在右, 未选中时轨道为灰色、圆钮在左。
 */
public class SwitchButton extends CompoundButton {
    private static final int TRACK_COLOR_ON = 0xff4cd964;
    private static final int TRACK_COLOR_OFF = 0xffdddddd;
    private static final int THUMB_COLOR = 0xffffffff;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF trackRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable is what lets a tap reach CompoundButton's toggle.
        setClickable(true);
        setBackground(null);
        setButtonDrawable(null);
    }

    /**
     * 默认大小 51dp x 31dp
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default unless the parent fixes or caps the size. For example, an
        // exact 60dp width wins, and an at-most limit below 51dp shrinks the view.
        int width = resolveSize(DensityUtil.dip2px(getContext(), 51), widthMeasureSpec);
        int height = resolveSize(DensityUtil.dip2px(getContext(), 31), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so the colour and thumb position follow every change of state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height is both the track's corner radius, which gives round ends, and the thumb
        // centre's distance from either end. A 31dp height puts the thumb centre 15.5dp in from
        // the edge.
        float radius = height / 2;
        trackRect.set(0, 0, getWidth(), height);
        paint.setColor(isChecked() ? TRACK_COLOR_ON : TRACK_COLOR_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // 圆钮比轨道小2dp的边距
        float margin = DensityUtil.dip2px(getContext(), 2);
        float thumbCenterX = isChecked() ? getWidth() - radius : radius;
        paint.setColor(THUMB_COLOR);
        // The thumb's radius is half the height minus 2dp, so a 2dp ring of track shows around it.
        canvas.drawCircle(thumbCenterX, radius, radius - margin, paint);
    }
}
