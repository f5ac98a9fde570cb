/*
 * Shows an icon above a centred grey message as the weibo detail's placeholder when there are no
 * liked users or no comments. Both code-built constructors build the full layout and start the
 * view GONE, so the caller must make it visible. The XML constructor adds no children.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

/**
 * 微博详情中用于提示点赞用户或评论为空的视图
 */
public class WeiboDetailEmptyView extends LinearLayout {
    public static final int COMMON_TEXT_SIZE = 14;
    /**
     * Converted from 70 dp to pixels once, at class load, using the application context, which
     * must already exist.
     */
    public static final int COMMON_PADDING_SIZE = DensityUtil.dip2px(App.getAppContext(), 70);

    public WeiboDetailEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiboDetailEmptyView(Context context, String text, int imageResId) {
        super(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageResId);
        TextView textView = new TextView(context);
        textView.setText(text);
        // The plain float overload of setTextSize is read as sp, so 14 means 14sp.
        textView.setTextSize(COMMON_TEXT_SIZE);
        textView.setTextColor(getResources().getColor(R.color.weibo_detail_action_tab_common_color));
        textView.setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, COMMON_PADDING_SIZE, 0,
                COMMON_PADDING_SIZE);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The double_common_margin dimension separates the image from the text below it.
        layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.double_common_margin));
        addView(imageView, layoutParams);
        addView(textView);
        setVisibility(GONE);
    }

    public WeiboDetailEmptyView(Context context, int textResid, int
            imageResid) {
        // Resolves the string resource and delegates to the String constructor.
        this(context, context.getString(textResid), imageResid);
    }
}
