/*
 * Stacks a header layout above the screen's own layout in a vertical LinearLayout, then lets
 * BaseActivity wrap that stack with its loading overlay. The header views are looked up after
 * super.setContentView, once the view tree is installed. Only the int-layout overload adds the
 * header; passing a View goes straight to BaseActivity without one.
 */
package com.talnetec.ixvaren.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

/**
 * 带标题栏的界面：标题栏（getHeaderViewRes，默认 R.layout.base_header）在内容之上，
 * 左、中、右三个视图的 id 为 header_left、header_center、header_right。
 * 点击左侧默认关闭界面，点击右侧交给 onClickHeaderRight。
 */
public class BaseHeaderActivity extends BaseActivity implements View.OnClickListener {

    protected View rlHeader;
    protected TextView tvHeaderLeft;
    protected TextView tvHeaderCenter;
    protected TextView tvHeaderRight;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        rlHeader = View.inflate(this, getHeaderViewRes(), null);
        // The header gets a fixed pixel height from R.dimen.header_height. The content gets height
        // 0 with weight 1, so it fills all remaining space.
        layout.addView(rlHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.header_height)));
        layout.addView(View.inflate(this, layoutResID, null), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(layout);

        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderCenter = (TextView) findViewById(R.id.header_center);
        tvHeaderRight = (TextView) findViewById(R.id.header_right);
        // A custom header layout may leave out the left or right view, so a listener is set only
        // on the views that were found.
        if (tvHeaderLeft != null) {
            tvHeaderLeft.setOnClickListener(this);
        }
        if (tvHeaderRight != null) {
            tvHeaderRight.setOnClickListener(this);
        }
    }

    protected int getHeaderViewRes() {
        return R.layout.base_header;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            onClickHeaderLeft();
        } else if (v.getId() == R.id.header_right) {
            onClickHeaderRight();
        }
    }

    protected void onClickHeaderLeft() {
        finish();
    }

    protected void onClickHeaderRight() {
    }

    public void setHeaderCenterTextRes(int resId) {
        // Requires setContentView(int) to have run, with a header layout that contains
        // header_center.
        tvHeaderCenter.setText(resId);
    }

    public void setHeaderCenterTextStr(String text) {
        tvHeaderCenter.setText(text);
    }

    /**
     * 右侧显示文字
     */
    public void setHeaderRightTextRes(int resId) {
        // The right view is made visible here because setting text alone does not change its
        // visibility.
        tvHeaderRight.setVisibility(View.VISIBLE);
        tvHeaderRight.setText(resId);
    }

    /**
     * 右侧显示图标（背景）
     */
    public void setHeaderRightBgRes(int resId) {
        tvHeaderRight.setVisibility(View.VISIBLE);
        // The text is cleared so only the background image shows, even if text was set earlier.
        tvHeaderRight.setText("");
        tvHeaderRight.setBackgroundResource(resId);
    }
}
