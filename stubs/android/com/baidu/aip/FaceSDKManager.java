/*
 * Stand-in for the Baidu face SDK's FaceSDKManager (com.baidu.aip), which no registry here serves
 * and whose native engine can't run on this JVM. Its licence check refuses every licence, so the
 * face tracker it hands out stays locked: no face detection is done on this machine.
 */
package com.baidu.aip;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.facesdk.FaceTracker;

public class FaceSDKManager {

    private static final String TAG = "FaceSDKManager";
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceTracker faceTracker;

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence, which is refused whatever it is; the tracker stays locked.
     */
    public void init(Context context, String licenseID, String licenseFileName) {
        Log.e(TAG, "人脸识别授权失败(" + licenseID + ", " + licenseFileName + ")：本机不提供人脸识别");
    }

    /** Whether init's licence check passed: never, on this machine. */
    public boolean isLicenseValid() {
        return false;
    }

    /** The locked tracker: it takes settings and detects nothing. */
    public FaceTracker getFaceTracker(Context context) {
        if (faceTracker == null) {
            faceTracker = new FaceTracker();
        }
        return faceTracker;
    }
}
