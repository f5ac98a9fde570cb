/*
 * Stand-in for the Baidu face SDK's FaceTracker (com.baidu.idl.facesdk), which no registry here
 * serves and whose native engine can't run on this JVM. FaceSDKManager creates it behind its
 * licence check, which refuses every licence, so the tracker is always locked: its settings are
 * taken, and no face detection is done.
 */
package com.baidu.idl.facesdk;

import android.util.Log;

public class FaceTracker {

    private static final String TAG = "FaceTracker";

    public FaceTracker() {
        Log.w(TAG, "未授权：人脸检测不可用");
    }

    public void set_blur_thr(float thr) {
    }

    public void set_illum_thr(float thr) {
    }

    public void set_cropFaceSize(int size) {
    }

    public void set_eulur_angle_thr(int yaw, int pitch, int roll) {
    }

    public void set_min_face_size(int size) {
    }

    public void set_notFace_thr(float thr) {
    }

    public void set_occlu_thr(float thr) {
    }

    public void set_isCheckQuality(boolean check) {
    }

    public void set_isVerifyLive(boolean verify) {
    }
}
