/*
 * Launches the crop screen for one image. It returns the current time in milliseconds as the
 * request id that OnCropImageOkEvent will later carry back.
 */
package cn.ixvaren.android.utils.image.crop;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动 CropImageActivity 裁剪一张图片。裁剪结果通过 EventBus 的 OnCropImageOkEvent 返回,
 * 调用方用返回的请求id认出自己的结果。
 */
public abstract class CropImageUtil {

    public static long cropImage(Activity activity, String imagePath) {
        long requesterId = System.currentTimeMillis();
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("requester_id", requesterId);
        intent.putExtra("image_path", imagePath);
        activity.startActivity(intent);
        return requesterId;
    }
}
