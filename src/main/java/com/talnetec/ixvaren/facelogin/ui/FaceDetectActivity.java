/*
 * Screen that shows a face prompt. start launches it with the custom_finish extra. onCreate sets
 * the layout and title, checks the face SDK license, and shows either the refusal text or the
 * keep-face-in-frame prompt. It opts in to EventBus, and its two main-thread handlers either close
 * the screen or show a re-detect reason.
 */
package com.talnetec.ixvaren.facelogin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.aip.FaceSDKManager;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.facelogin.event.FaceDetectFinishEvent;
import com.talnetec.ixvaren.facelogin.event.FaceReDetectEvent;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸采集：人脸识别 SDK 在相机画面中检测人脸，只在 SDK 的授权通过后进行（App 启动时用
 * FaceLoginConfig 的授权初始化 SDK）；授权未通过时只提示原因。custom_finish 为 true 时由网页决定
 * 结束（FaceDetectFinishEvent）或重新采集（FaceReDetectEvent，带原因）
 */
public class FaceDetectActivity extends BaseHeaderActivity {

    private TextView tvPrompt;

    public static void start(Activity activity, boolean customFinish) {
        activity.startActivity(new Intent(activity, FaceDetectActivity.class).putExtra("custom_finish", customFinish));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detect);
        setHeaderCenterTextRes(R.string.face_detect);
        tvPrompt = (TextView) findViewById(R.id.tv_face_prompt);
        // On a refused license, onCreate returns right after setting the refusal text. The event
        // handlers still work, so a later FaceReDetectEvent can replace that text.
        if (!FaceSDKManager.getInstance().isLicenseValid()) {
            tvPrompt.setText(R.string.face_license_refused);
            return;
        }
        tvPrompt.setText(R.string.face_detect_keep_face_in_frame);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceDetectFinishEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceReDetectEvent event) {
        tvPrompt.setText(event.getReason());
    }
}
