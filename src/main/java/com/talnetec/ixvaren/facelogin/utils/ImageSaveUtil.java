/*
 * Builds paths inside the face image cache directory and reads bitmaps back from a path.
 */
package com.talnetec.ixvaren.facelogin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talnetec.ixvaren.facelogin.conf.FaceLoginConfig;

import java.io.File;

/**
 * 人脸检测拍下的图片的存取
 */
public class ImageSaveUtil {

    /**
     * 人脸图片缓存目录下该文件的路径
     */
    public static String loadCameraBitmapPath(Context context, String fileName) {
        // Only builds the path; the file need not exist.
        return new File(FaceLoginConfig.getDetectFaceImageCacheDir(context), fileName).getAbsolutePath();
    }

    /**
     * 读取图片，文件不存在时为 null
     */
    public static Bitmap loadBitmapFromPath(Context context, String path) {
        // decodeFile can also return null for a file that exists but cannot be decoded.
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }
}
