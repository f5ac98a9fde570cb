/*
 * Decodes an image file downsampled by a power of two toward the screen size, re-encodes it as
 * JPEG with falling quality to fit MAX_BYTES, and scales bitmaps by a factor.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Compress {
    /**
     * 压缩后的图片数据不超过此大小(在质量降到 MIN_QUALITY 之前)
     */
    private static final int MAX_BYTES = 200 * 1024;
    private static final int MIN_QUALITY = 30;

    /**
     * 读取图片文件，按屏幕尺寸降采样(2 的幂)，得到不比屏幕大很多的位图；文件不是图片时为 null
     */
    public static Bitmap compressPictureToBitmap(Context context, File picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), options);

        int[] screen = new int[2];
        DeviceUtil.getScreenSize(context, screen);
        int sampleSize = 1;
        // Doubles while both halved dimensions still cover the screen: a 4320x7680 image on a
        // 1080x1920 screen gives 2, then 4, stopping at 1080x1920. An undecodable file leaves
        // outWidth negative, so the loop is skipped and the second decode returns null.
        while (options.outWidth / (sampleSize * 2) >= screen[0] && options.outHeight / (sampleSize * 2) >= screen[1]) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
    }

    /**
     * 压缩为 JPEG 数据：先按屏幕尺寸降采样，再逐步降低质量直到不超过 200KB
     */
    public static byte[] compressPictureToByteArray(Context context, File picture) {
        Bitmap bitmap = compressPictureToBitmap(context, picture);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Tries 90, 80 and so on down to 30, so at most seven encodes; data still over 200KB at
        // quality 30 is returned as is.
        while (out.size() > MAX_BYTES && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Frees the pixels; the byte array is all that remains.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * 按比例缩放位图
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
