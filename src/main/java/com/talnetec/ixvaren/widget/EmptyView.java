/*
 * Centred prompt text for an empty list or page, built in code with full width, 10-dp padding,
 * white 14-sp text, and GONE until the caller shows it.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.App;

public class EmptyView extends TextView {
    public static final int COMMON_TEXT_SIZE = 14;
    /**
     * Computed once when the class loads, so App.getAppContext() must already return a context at
     * that time.
     */
    public static final int COMMON_PADDING = DensityUtil.dip2px(App.getAppContext(), 10);

    /**
     * The XML constructor applies none of the code-built defaults below.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context, String promptText) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(COMMON_PADDING, COMMON_PADDING, COMMON_PADDING, COMMON_PADDING);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        setTextSize(COMMON_TEXT_SIZE);
        setText(promptText);
        // Starts hidden; callers must set it VISIBLE to show the prompt.
        setVisibility(GONE);
    }

    public EmptyView(Context context, int promptTextResId) {
        this(context, context.getString(promptTextResId));
    }

}
