/*
 * Gives the side length for square attachment thumbnails and crops a bitmap to its central square.
 */
package com.talnetec.ixvaren.util.ui.image;

import android.graphics.Bitmap;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.App;

/**
 * 附件图片缩略图的尺寸与裁剪
 */
public class ImageZoomUtil {

    /**
     * 附件缩略图（正方形）的边长，像素
     */
    public static final int ATTACH_PIC_MAX_SIZE = DensityUtil.dip2px(App.getAppContext(), 80);

    /**
     * 从图片中间裁出最大的正方形；图片为 null 时返回 null
     */
    public static Bitmap clipImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        // The offsets centre the square: 300 by 200 gives size 200, x (300 - 200) / 2 = 50, y 0;
        // an odd difference rounds down.
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }
}
