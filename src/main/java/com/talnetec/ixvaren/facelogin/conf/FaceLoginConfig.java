/*
 * Holds face-login settings, read once from string resources when the class first loads, and says
 * where the detected face image is cached. Because the fields are static initialisers, they are
 * all resolved together on first access.
 */
package com.talnetec.ixvaren.facelogin.conf;

import android.content.Context;
import android.content.res.Resources;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.io.File;

public class FaceLoginConfig {

    /**
     * Runs at class load, so the application context must already exist by then. Every field below
     * depends on it, in declaration order.
     */
    public static Context context = App.getAppContext();
    public static Resources res = context.getResources();

    public static String apiKey = context.getString(R.string.baidu_face_api_key); // 百度ak

    public static String secretKey = context.getString(R.string.baidu_face_secret_key); // 百度sk

    public static String licenseID = context.getString(R.string.baidu_face_license_id); // 百度授权ID

    public static String licenseFileName = context.getString(R.string.baidu_face_license_file_name); // fileName 授权文件名
    
    public static String groupID = context.getString(R.string.baidu_face_group_id); // 百度人脸ID的组ID
    public static String faceIDPrefix = context.getString(R.string.baidu_face_face_id_prefix);	// faceID前缀
    
    /**
     * Returns the passed context's private files directory, not the static one above.
     */
    public static File getDetectFaceImageCacheDir(Context context) {
    	return context.getFilesDir();
    }
    
    public static String getDetectFaceImageName() {
    	return "head_tmp.jpg";
    }

}
