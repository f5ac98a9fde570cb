/*
 * Horizontal bar of image toggles laid over live video: reverse camera, show or hide danmaku, and
 * expand or collapse. Each tap flips that button's selected state, which picks the selector
 * drawable, reports to the registered callback, then hides the whole bar, so the caller must call
 * show again. show uses the flag from setNeedControlCameraAndDanmaku to decide whether the camera
 * and danmaku toggles appear, so that setter should run before show. setWillExpand and
 * setWillShowDanmaku sync the icons with state changed elsewhere without calling the callback.
 */
package com.talnetec.ixvaren.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnetec.ixvaren.R;

/**LiveVideoView中控制视频区域缩小还是放大、点击视频时显示和隐藏的控制器*/
public class LiveVideoControllerView extends LinearLayout {
    private Context context;
    private ImageView ivReverseCamera;
    private ImageView ivDanmakuShowOrHide;
    private ImageView ivExpandOrCollapse;
    private LiveVideoControllerCallback callback;
    /**
     * Defaults to false, so show hides the camera and danmaku toggles unless the flag was set.
     */
    private boolean needControlCameraAndDanmaku;

    public LiveVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // One LayoutParams shared by all three buttons; only a left margin, so each button is
        // spaced from whatever precedes it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize(
                R.dimen.double_common_margin);
        lp.setMargins(margin, 0, 0, 0);

        // 反转直播录制界面摄像头
        ivReverseCamera = new ImageView(context);
        ivReverseCamera.setImageResource(R.drawable.live_record_video_reverse_camera_selector);
        addView(ivReverseCamera, lp);
        ivReverseCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The new selected state only drives the icon; the camera callback receives no
                // argument.
                ivReverseCamera.setSelected(!ivReverseCamera.isSelected());

                if (callback != null) {
                    callback.onClickReverseCameraController();
                }

                hide();
            }
        });

        // 隐藏或显示弹幕
        ivDanmakuShowOrHide = new ImageView(context);
        ivDanmakuShowOrHide.setImageResource(R.drawable.danmaku_selector);
        addView(ivDanmakuShowOrHide, lp);
        ivDanmakuShowOrHide.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ivDanmakuShowOrHide.setSelected(!ivDanmakuShowOrHide.isSelected());

                if (callback != null) {
                    // Passes the state after the flip: true when the button has become selected.
                    callback.onClickDanmakuController(ivDanmakuShowOrHide.isSelected());
                }

                hide();
            }
        });

        // Zero width with weight 1 takes all leftover width, pushing the expand button to the
        // right edge while the other two stay on the left.
        View view1 = new View(context);
        LinearLayout.LayoutParams view1Lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        view1Lp.weight = 1;
        addView(view1, view1Lp);

        // 展开或折叠展示区域
        ivExpandOrCollapse = new ImageView(context);
        ivExpandOrCollapse.setImageResource(R.drawable.collapse_and_expand_selector);
        addView(ivExpandOrCollapse, lp);
        ivExpandOrCollapse.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ivExpandOrCollapse.setSelected(!ivExpandOrCollapse.isSelected());

                if (callback != null) {
                    callback.onClickExpandOrCollapseController(ivExpandOrCollapse.isSelected());
                }

                hide();
            }
        });
    }

    /**
     * setSelected does not fire the click listener, so no callback runs and the bar is not hidden.
     */
    public void setWillExpand(boolean willExpand) {
        ivExpandOrCollapse.setSelected(willExpand);
    }

    public void setWillShowDanmaku(boolean willShowDanmaku) {
        ivDanmakuShowOrHide.setSelected(willShowDanmaku);
    }

    public void setCallback(LiveVideoControllerCallback callback) {
        this.callback = callback;
    }

    public void setNeedControlCameraAndDanmaku(boolean needControlCameraAndDanmaku) {
        this.needControlCameraAndDanmaku = needControlCameraAndDanmaku;
    }


    public void show() {
        setVisibility(VISIBLE);

        if (needControlCameraAndDanmaku) {
            ivReverseCamera.setVisibility(VISIBLE);
            ivDanmakuShowOrHide.setVisibility(VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps their space in the row, so nothing shifts between
            // the two modes.
            ivReverseCamera.setVisibility(View.INVISIBLE);
            ivDanmakuShowOrHide.setVisibility(View.INVISIBLE);
        }
    }

    public void hide() {
        // Every button tap ends here; GONE also removes the bar from layout.
        setVisibility(GONE);
    }

    public interface LiveVideoControllerCallback {
        void onClickReverseCameraController();

        void onClickDanmakuController(boolean isDanmakuShow);

        void onClickExpandOrCollapseController(boolean isExpand);
    }

}
