/*
 * Builds, entirely in code, a full-size overlay for the live recording screen that shows one of
 * three states. The states are a centred spinner while loading or buffering, a centred begin
 * button, or a column with a message and an optional retry button. Callers pick a state through
 * the public showFor methods, which all pass through the private show, and close the overlay with
 * hide. Taps on retry and begin go to the callback set through setCallBack, and are dropped while
 * no callback is set. The begin label can be changed after construction with setBeginBtnText.
 */
package com.talnetec.ixvaren.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.R;

/**直播录制界面中加载提供和播放出错提示*/
public class LiveRoomPromptView extends RelativeLayout {
    /**
     * Kept so init can read resources and the int showForError variants can resolve string ids.
     */
    private Context context;
    private ProgressBar pb;
    private LinearLayout llPromptControllerContainer;
    private TextView tvPromptInfo;
    private TextView tvRetry;
    private TextView tvBack;
    private TextView tvBegin;
    /**
     * Null until setCallBack is called; each click handler checks it at tap time.
     */
    private LiveRoomPromptViewCallBack callBack;

    /**
     * Only the inflation constructor exists, so the view comes from a layout; context must be
     * stored before init because init reads resources through that field.
     */
    public LiveRoomPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.BLACK);
        init();
    }

    private void init() {
        // Centres a child in this layout; the spinner and the begin button both use it, so both
        // sit in the middle.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pb = new ProgressBar(context);
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.live_room_prompt_view_progressbar);
        pb.setIndeterminateDrawable(drawable);
        pb.setVisibility(GONE);
        addView(pb, lp);

        // Fills the whole view and stacks the message above the button row, centred, for the error
        // state.
        llPromptControllerContainer = new LinearLayout(context);
        llPromptControllerContainer.setOrientation(LinearLayout.VERTICAL);
        llPromptControllerContainer.setGravity(Gravity.CENTER);
        int margin = context.getResources().getDimensionPixelSize(
                R.dimen.common_margin);
        llPromptControllerContainer.setPadding(margin, margin, margin, margin);
        LayoutParams containerLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        addView(llPromptControllerContainer, containerLp);

        tvPromptInfo = new TextView(context);
        tvPromptInfo.setGravity(Gravity.CENTER);
        tvPromptInfo.setTextColor(Color.WHITE);
        tvPromptInfo.setTextSize(16);
        LayoutParams tvPromptInfoLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        llPromptControllerContainer.addView(tvPromptInfo, tvPromptInfoLp);

        // Horizontal row for the buttons under the message; the retry button is added to it.
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnContainerLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnContainerLp.setMargins(margin, margin, margin, margin);
        llPromptControllerContainer.addView(ll, btnContainerLp);

        // dip2px turns dp into pixels, so the 10dp padding and 30dp button height scale with
        // screen density.
        int marginTopBottom = DensityUtil.dip2px(context, 10);
        int height = DensityUtil.dip2px(context, 30);

        tvRetry = new TextView(context);
        tvRetry.setGravity(Gravity.CENTER);
        tvRetry.setTextColor(Color.WHITE);
        tvRetry.setTextSize(16);
        tvRetry.setText(R.string.retry);
        tvRetry.setBackgroundResource(R.drawable.live_prompt_btn_bg);
        tvRetry.setPadding(marginTopBottom, 0, marginTopBottom, 0);
        LinearLayout.LayoutParams tvRetryLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, height);
        tvRetryLp.setMargins(0, 0, marginTopBottom, 0);
        ll.addView(tvRetry, tvRetryLp);
        tvRetry.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onClickRetry();
                }
            }
        });

        tvBegin = new TextView(context);
        tvBegin.setGravity(Gravity.CENTER);
        tvBegin.setTextColor(Color.WHITE);
        tvBegin.setTextSize(16);
        tvBegin.setText(R.string.begin_live);
        tvBegin.setBackgroundResource(R.drawable.live_prompt_btn_bg);
        tvBegin.setPadding(marginTopBottom, 0, marginTopBottom, 0);
        // Added straight to this RelativeLayout rather than the row, and last, so it draws above
        // the full-size container.
        addView(tvBegin, lp);
        tvBegin.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onClickBegin();
                }
            }
        });
    }

    /**
     * Picks exactly one state, with isLoading taking priority over isReadyForBegin, so show(true,
     * true, …) still shows the spinner. needRetry and errorPrompt are read only in the error
     * branch; in the other branches the message keeps its old, hidden text.
     */
    private void show(boolean isLoading, boolean isReadyForBegin, boolean needRetry, String errorPrompt, int bgColor) {
        setVisibility(VISIBLE);
        // Reset on every call because buffering uses a translucent colour and every other state
        // opaque black.
        setBackgroundColor(bgColor);
        if (isLoading) {
            pb.setVisibility(VISIBLE);
            tvBegin.setVisibility(GONE);
            llPromptControllerContainer.setVisibility(GONE);
        } else if (isReadyForBegin) {
            pb.setVisibility(GONE);
            tvBegin.setVisibility(VISIBLE);
            llPromptControllerContainer.setVisibility(GONE);
        } else {
            pb.setVisibility(GONE);
            tvBegin.setVisibility(GONE);
            llPromptControllerContainer.setVisibility(VISIBLE);

            if (needRetry) {
                tvRetry.setVisibility(VISIBLE);
            } else {
                tvRetry.setVisibility(GONE);
            }

            tvPromptInfo.setText(errorPrompt);
        }
    }

    public void showForLoading() {
        show(true, false, false, null, Color.BLACK);
    }

    public void showForBuffering() {
        // ARGB colour with a low alpha byte, a mostly transparent black so the video stays visible
        // behind the spinner.
        int alphaColor = 0x33000000;
        show(true, false, false, null, alphaColor);
    }

    public void showForBegin() {
        show(false, true, false, null, Color.BLACK);
    }

    public void showForError(String errorPrompt) {
        show(false, false, false, errorPrompt, Color.BLACK);
    }

    public void showForError(int errorPromptId) {
        // errorPromptId must be a string resource, or getString throws
        // Resources.NotFoundException.
        show(false, false, false, context.getString(errorPromptId), Color.BLACK);
    }

    public void showForErrorWithRetry(String errorPrompt) {
        show(false, false, true, errorPrompt, Color.BLACK);
    }

    public void showForErrorWithRetry(int errorPromptId) {
        show(false, false, true, context.getString(errorPromptId), Color.BLACK);
    }

    /**
     * Hides the whole overlay; child visibilities stay as they were until the next show call sets
     * them again.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void setCallBack(LiveRoomPromptViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * show never resets the begin text, so this label lasts across later state changes.
     */
    public void setBeginBtnText(int strId) {
        tvBegin.setText(strId);
    }

    public interface LiveRoomPromptViewCallBack {
        void onClickRetry();

        void onClickBack();

        void onClickBegin();
    }
}
