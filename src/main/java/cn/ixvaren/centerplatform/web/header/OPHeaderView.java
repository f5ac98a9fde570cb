/*
 * Builds a header bar as a RelativeLayout with left, right and center slots, each filled either by
 * a lazily created default TextView or by a view the caller supplies. Showing one kind of view in
 * a slot hides the other rather than removing it. After a default view's content changes,
 * updateHeaderCenterLp recomputes the center view's margins from the widths of the visible side
 * views, so the title stays centered and clear of both sides. Taps on the default left and right
 * views are passed to an optional OPHeaderViewClickCallBack.
 */
package cn.ixvaren.centerplatform.web.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.centerplatform.R;

public class OPHeaderView extends RelativeLayout {
    /**
     * Receives taps on the default left and right views only; it may stay null, in which case taps
     * do nothing.
     */
    protected OPHeaderViewClickCallBack opHeaderViewClickCallBack;

    /**
     * Each slot's default and custom views are added with the same instance, so the margins that
     * updateHeaderCenterLp sets on the center view are written into the shared center params.
     */
    protected RelativeLayout.LayoutParams rlpDefaultHeaderLeft;
    protected RelativeLayout.LayoutParams rlpDefaultHeaderRight;
    protected RelativeLayout.LayoutParams rlpDefaultHeaderCenter;

    protected TextView defaultHeaderLeft;
    protected TextView defaultHeaderRight;
    protected TextView defaultHeaderCenter;

    protected View customHeaderLeft;
    protected View customHeaderRight;
    protected View customHeaderCenter;

    /**
     * Holds the center view shown last, default or custom; while it is null, updateHeaderCenterLp
     * returns without doing anything.
     */
    protected View currentHeaderCenter;
    protected int defaultHeaderHeight; //Header高度

    protected int defaultHeaderLeftAndHeaderRightPadding; //Header左右两边留白

    protected int defaultHeaderCenterHorizontalPadding; //Header中间左右两边留白

    /**
     * Read only when a default TextView is first created, so changing it later affects only views
     * not yet built.
     */
    protected int defaultHeaderTextColorRes = R.color.op_header_text_color;

    protected Context context;

    public OPHeaderView(Context context) {
        this(context, null);
    }

    public OPHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Runs from the constructor and must come before any getter, because the getters read the
     * paddings and layout params set here; pixel sizes come from dimension resources.
     */
    protected void init() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.op_footer_bg_color));

        defaultHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.op_header_height);
        defaultHeaderLeftAndHeaderRightPadding = context.getResources().getDimensionPixelSize(R.dimen.op_big_margin);
        defaultHeaderCenterHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.op_header_center_horizontal_padding);

        rlpDefaultHeaderLeft = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlpDefaultHeaderLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        rlpDefaultHeaderRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlpDefaultHeaderRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rlpDefaultHeaderCenter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlpDefaultHeaderCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Creates the right TextView and adds it to this layout on the first call only, but every call
     * makes it visible again, so calling this shows the default right view even when a custom one
     * is present.
     */
    protected TextView getDefaultHeaderRight() {
        if (defaultHeaderRight == null) {
            defaultHeaderRight = new TextView(context);
            defaultHeaderRight.setId(R.id.op_default_header_right);
            defaultHeaderRight.setGravity(Gravity.CENTER);
            defaultHeaderRight.setTextColor(ContextCompat.getColor(context, defaultHeaderTextColorRes));
            defaultHeaderRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.op_header_text_size));
            // Only the outer edge is padded; the inner edge stays at 0.
            defaultHeaderRight.setPadding(0, 0, defaultHeaderLeftAndHeaderRightPadding, 0);
            defaultHeaderRight.setSingleLine(true);
            defaultHeaderRight.setEllipsize(TextUtils.TruncateAt.END);
            addView(defaultHeaderRight, rlpDefaultHeaderRight);
            defaultHeaderRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opHeaderViewClickCallBack != null) {
                        opHeaderViewClickCallBack.onClickDefaultOPHeaderRight();
                    }
                }
            });
        }
        defaultHeaderRight.setVisibility(View.VISIBLE);
        return defaultHeaderRight;
    }

    protected TextView getDefaultHeaderLeft() {
        if (defaultHeaderLeft == null) {
            defaultHeaderLeft = new TextView(context);
            defaultHeaderLeft.setId(R.id.op_default_header_left);
            defaultHeaderLeft.setGravity(Gravity.CENTER);
            defaultHeaderLeft.setTextColor(ContextCompat.getColor(context, defaultHeaderTextColorRes));
            defaultHeaderLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.op_header_text_size));
            defaultHeaderLeft.setPadding(defaultHeaderLeftAndHeaderRightPadding, 0, 0, 0);
            defaultHeaderLeft.setSingleLine(true);
            defaultHeaderLeft.setEllipsize(TextUtils.TruncateAt.END);
            addView(defaultHeaderLeft, rlpDefaultHeaderLeft);
            defaultHeaderLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opHeaderViewClickCallBack != null) {
                        opHeaderViewClickCallBack.onClickDefaultOPHeaderLeft();
                    }
                }
            });
        }
        defaultHeaderLeft.setVisibility(View.VISIBLE);
        return defaultHeaderLeft;
    }

    /**
     * Unlike the side views, the center view gets no id and no click listener, and every call
     * records it as currentHeaderCenter.
     */
    protected TextView getDefaultHeaderCenter() {
        if (defaultHeaderCenter == null) {
            defaultHeaderCenter = new TextView(context);
            defaultHeaderCenter.setGravity(Gravity.CENTER);
            defaultHeaderCenter.setTextColor(ContextCompat.getColor(context, defaultHeaderTextColorRes));
            defaultHeaderCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.op_header_text_size));
            defaultHeaderCenter.setPadding(defaultHeaderCenterHorizontalPadding, 0, defaultHeaderCenterHorizontalPadding, 0);
            defaultHeaderCenter.setSingleLine(true);
            defaultHeaderCenter.setEllipsize(TextUtils.TruncateAt.END);
            addView(defaultHeaderCenter, rlpDefaultHeaderCenter);
        }
        defaultHeaderCenter.setVisibility(View.VISIBLE);
        currentHeaderCenter = defaultHeaderCenter;
        return defaultHeaderCenter;
    }

    public void setDefaultHeaderLeftTextRes(int stringRes) {
        setDefaultHeaderLeftTextString(context.getString(stringRes));
    }

    public void setDefaultHeaderLeftTextString(String string) {
        setDefaultHeaderLeft(string, 0);
    }

    public void setDefaultHeaderLeftImageRes(int imageRes) {
        setDefaultHeaderLeft(null, imageRes);
    }

    /**
     * Hides any custom left view, then shows the default one with the given text and icon. Null or
     * empty text becomes "" and imageRes 0 means no icon, so the image-only setter clears the text
     * and the text setters clear any icon.
     */
    protected void setDefaultHeaderLeft(String string, int imageRes) {
        if (customHeaderLeft != null) {
            customHeaderLeft.setVisibility(View.GONE);
        }
        getDefaultHeaderLeft().setText(TextUtils.isEmpty(string) ? "" : string);
        Drawable icon = null;
        if (imageRes != 0) {
            icon = context.getResources().getDrawable(imageRes);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // its minimum size; without bounds the icon would not show.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }
        getDefaultHeaderLeft().setCompoundDrawables(icon, null, null, null);
        // The left view's width may have changed, so the center margins are recomputed.
        updateHeaderCenterLp();
    }

    public void setDefaultHeaderRightTextRes(int stringRes) {
        setDefaultHeaderRightTextString(context.getString(stringRes));
    }

    public void setDefaultHeaderRightTextString(String string) {
        setDefaultHeaderRight(string, 0);
    }

    public void setDefaultHeaderRightImageRes(int imageRes) {
        setDefaultHeaderRight(null, imageRes);
    }

    /**
     * Does the same as setDefaultHeaderLeft for the right slot and places the icon at the right
     * end of the text.
     */
    protected void setDefaultHeaderRight(String string, int imageRes) {
        if (customHeaderRight != null) {
            customHeaderRight.setVisibility(View.GONE);
        }
        getDefaultHeaderRight().setText(TextUtils.isEmpty(string) ? "" : string);
        Drawable icon = null;
        if (imageRes != 0) {
            icon = context.getResources().getDrawable(imageRes);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }
        getDefaultHeaderRight().setCompoundDrawables(null, null, icon, null);
        updateHeaderCenterLp();
    }

    public void setDefaultHeaderCenterTextRes(int stringRes) {
        setDefaultHeaderCenterTextString(context.getString(stringRes));
    }

    public void setDefaultHeaderCenterTextString(String string) {
        // Unlike the side setters, this passes null text straight to setText.
        getDefaultHeaderCenter().setText(string);
        updateHeaderCenterLp();
    }

    //自定义
    public void setCustomHeaderLeft(View view) {
        // The view is added on every call. The default left view, if it was ever created, is
        // hidden rather than removed, and the center margins are not recomputed here.
        customHeaderLeft = view;
        if (defaultHeaderLeft != null) {
            defaultHeaderLeft.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        addView(view, rlpDefaultHeaderLeft);
    }

    public void setCustomHeaderRight(View view) {
        customHeaderRight = view;
        if (defaultHeaderRight != null) {
            defaultHeaderRight.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        addView(view, rlpDefaultHeaderRight);
    }

    public void setCustomHeaderCenter(View view) {
        // The view becomes currentHeaderCenter, so later margin updates apply to it instead of the
        // default center view.
        customHeaderCenter = view;
        if (defaultHeaderCenter != null) {
            defaultHeaderCenter.setVisibility(View.GONE);
        }
        customHeaderCenter.setVisibility(View.VISIBLE);
        addView(view, rlpDefaultHeaderCenter);
        currentHeaderCenter = customHeaderCenter;
    }

    public void updateHeaderCenterLp() {
        if (currentHeaderCenter == null) {
            return;
        }
        // Posted rather than run at once, because the side widths read in
        // measureHeaderCenterMargin are 0 until the views have been laid out and can be stale
        // right after their content changes.
        post(new Runnable() {
            public void run() {
                LayoutParams lp = (LayoutParams) currentHeaderCenter.getLayoutParams();
                int leftRightMargin = measureHeaderCenterMargin();
                // Equal margins on both sides keep the center view in the middle and stop it from
                // overlapping the wider side.
                lp.setMargins(leftRightMargin, 0, leftRightMargin, 0);
                currentHeaderCenter.setLayoutParams(lp);
            }
        });
    }

    /**
     * A custom view is checked after the default one, so its width wins when both are visible.
     * Example: a visible default left view of 120 px and a visible custom right view of 80 px give
     * max(120, 80) = 120, which is a 120 px margin on each side of the center view. With no
     * visible side views the result is 0.
     */
    protected int measureHeaderCenterMargin() {
        int leftMargin = 0;
        int rightMargin = 0;
        if (defaultHeaderLeft != null && defaultHeaderLeft.getVisibility() == View.VISIBLE) {
            leftMargin = defaultHeaderLeft.getWidth();
        }
        if (customHeaderLeft != null && customHeaderLeft.getVisibility() == View.VISIBLE) {
            leftMargin = customHeaderLeft.getWidth();
        }
        if (defaultHeaderRight != null && defaultHeaderRight.getVisibility() == View.VISIBLE) {
            rightMargin = defaultHeaderRight.getWidth();
        }
        if (customHeaderRight != null && customHeaderRight.getVisibility() == View.VISIBLE) {
            rightMargin = customHeaderRight.getWidth();
        }
        return Math.max(leftMargin, rightMargin);
    }

    public void setOpHeaderViewClickCallBack(OPHeaderViewClickCallBack opHeaderViewClickCallBack) {
        this.opHeaderViewClickCallBack = opHeaderViewClickCallBack;
    }

    public interface OPHeaderViewClickCallBack {
        void onClickDefaultOPHeaderLeft();

        void onClickDefaultOPHeaderRight();
    }
}
