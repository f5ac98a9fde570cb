/*
 * Draws a loading indicator: a vertical, centered layout with a ring spinner above an optional
 * single-line message, on a rounded-rectangle background. The constructor fixes the sizes in
 * density-independent pixels, and init() adds the child views and the background. setStyle() and
 * the color setters then change that shared drawable and the children in place. show() and hide()
 * toggle visibility and start or stop the ring animation together. show() decides from
 * defaultLoadingText at that moment whether the message appears.
 */
package cn.ixvaren.centerplatform.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.centerplatform.utils.OPDensityUtil;
import cn.ixvaren.centerplatform.utils.OPStringUtil;
import cn.ixvaren.centerplatform.view.anim.loading.LVCircularRing;

/**
 * 进度条（旋转器）显示器
 */
public class ProgressHud extends LinearLayout {

    /**
     * Opaque ARGB colors; DARK and LIGHT swap the first two and share the bar color.
     */
    private static final int DEFAULT_DARK_COLOR = 0xff333333;
    private static final int DEFAULT_LIGHT_COLOR = 0xffffffff;
    private static final int DEFAULT_BAR_COLOR = 0xff0a75f9;

    protected Context context;
    protected LVCircularRing lvcr;
    protected TextView tvLoadingMessage;
    protected String defaultLoadingText;
    protected GradientDrawable backgroundDrawable;

    private int backgroundRadius;
    private int loadIconSize;

    public enum Style {
        DARK, LIGHT
    }

    public ProgressHud(Context context) {
        this(context, null);
    }

    public ProgressHud(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Padding of 14dp, corner radius of 10dp and ring size of 32dp are converted to pixels
        // here, before init(), because init() reads backgroundRadius and loadIconSize.
        int padding = OPDensityUtil.dip2px(context, 14);
        setPadding(padding, padding, padding, padding);

        backgroundRadius = OPDensityUtil.dip2px(context, 10);
        loadIconSize = OPDensityUtil.dip2px(context, 32);
        init();
    }

    protected void init() {
        lvcr = new LVCircularRing(context);
        // The ring is added before the text, so the vertical layout shows the spinner above the
        // message.
        LayoutParams param = new LayoutParams(loadIconSize, loadIconSize);
        addView(lvcr, param);

        tvLoadingMessage = new TextView(context);
        tvLoadingMessage.setTextSize(15);
        tvLoadingMessage.setSingleLine(true);
        // Long messages stay on one line and are cut with an ellipsis at the end.
        tvLoadingMessage.setEllipsize(TextUtils.TruncateAt.END);
        tvLoadingMessage.setGravity(Gravity.CENTER);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, OPDensityUtil.dip2px(context, 8), 0, 0);
        addView(tvLoadingMessage, tvParams);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(backgroundRadius);
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // The drawable must be in place before setStyle(), since setBgColor() only changes its
        // color and does not create it.
        setBackground(backgroundDrawable);
        setStyle(Style.DARK);
    }

    /**
     * LIGHT gives a white background with a dark ring and text, and DARK is the reverse. Each
     * setter returns this, so the calls chain.
     */
    public ProgressHud setStyle(Style style) {
        switch (style) {
            case LIGHT:
                setBgColor(DEFAULT_LIGHT_COLOR).setProgressBarColor(DEFAULT_DARK_COLOR, DEFAULT_BAR_COLOR).setLoadingTextColor(DEFAULT_DARK_COLOR);
                break;
            case DARK:
                setBgColor(DEFAULT_DARK_COLOR).setProgressBarColor(DEFAULT_LIGHT_COLOR, DEFAULT_BAR_COLOR).setLoadingTextColor(DEFAULT_LIGHT_COLOR);
                break;
            default:
                break;
        }
        return this;
    }

    public ProgressHud setProgressBarColor(int viewColor, int barColor) {
        lvcr.setViewColor(viewColor);
        lvcr.setBarColor(barColor);
        return this;
    }

    public ProgressHud setLoadingTextColor(int color) {
        tvLoadingMessage.setTextColor(color);
        return this;
    }

    public ProgressHud setBgColor(int bgColor) {
        backgroundDrawable.setColor(bgColor);
        return this;
    }

    /**
     * Only stores the text; what is displayed changes on the next show().
     */
    public ProgressHud setDefaultLoadingText(String defaultLoadingText) {
        this.defaultLoadingText = defaultLoadingText;
        return this;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        lvcr.startAnim();
        // An empty message hides the text view, so only the spinner shows.
        if (OPStringUtil.isEmpty(defaultLoadingText)) {
            tvLoadingMessage.setVisibility(GONE);
        } else {
            tvLoadingMessage.setVisibility(VISIBLE);
            tvLoadingMessage.setText(defaultLoadingText);
        }
    }

    public void hide() {
        // Stops the animation that show() started, along with hiding the view.
        setVisibility(View.GONE);
        lvcr.stopAnim();
    }
}
