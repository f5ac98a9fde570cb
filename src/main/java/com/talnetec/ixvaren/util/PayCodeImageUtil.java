/*
 * Turns text into code images with ZXing: a QR bitmap, or a Code 128 barcode bitmap with an
 * optional line of text under it. It also provides a rotate helper. Both generators walk the
 * encoder's bit matrix row by row into an ARGB pixel array, black for set modules and white
 * otherwise, then copy that array into a new bitmap.
 */
package com.talnetec.ixvaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码等码图
 */
public class PayCodeImageUtil {

    /**
     * 生成边长为 size 像素（至少为码本身的大小）的二维码图片，内容无法编码时为 null
     */
    public static Bitmap createQRImage(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps a thin quiet zone, which leaves more of the requested size to the
        // code modules.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        // the matrix is never smaller than the code itself, whatever size asks for
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: at width 200, the module at x 3, y 2 lands at 2 * 200 + 3 =
                // 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 生成 Code 128 条形码图片：条码区 width x height 像素，displayCode 为 true 时下方再加高 textHeight
     * 的一条，居中写出内容（字号 textSize，单位 sp）
     */
    public static Bitmap creatBarcode(Context context, String contents, int width, int height, int textHeight,
                                      int textSize, boolean displayCode) throws WriterException {
        // The writer can return a matrix wider than width when the content needs more bars, so the
        // bitmap width follows the matrix, not the argument.
        BitMatrix matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, width, height);
        int barWidth = matrix.getWidth();
        int barHeight = matrix.getHeight();
        int[] pixels = new int[barWidth * barHeight];
        for (int y = 0; y < barHeight; y++) {
            for (int x = 0; x < barWidth; x++) {
                pixels[y * barWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        int fullHeight = displayCode ? barHeight + textHeight : barHeight;
        Bitmap bitmap = Bitmap.createBitmap(barWidth, fullHeight, Bitmap.Config.ARGB_8888);
        // Filled white first so the text strip under the bars has a white background.
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixels(pixels, 0, barWidth, 0, 0, barWidth, barHeight);
        if (displayCode) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    context.getResources().getDisplayMetrics()));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centers the text vertically in the strip. fm.top is negative, so with textHeight 40,
            // top -30 and bottom 8 the baseline sits at barHeight + (40 - 8 + 30) / 2 = barHeight
            // + 31.
            float baseline = barHeight + (textHeight - fm.bottom - fm.top) / 2;
            new Canvas(bitmap).drawText(contents, barWidth / 2f, baseline, paint);
        }
        return bitmap;
    }

    /**
     * 将图片顺时针旋转 degrees 度，返回新图片（原图片被回收）
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself; recycling only when it returns a different
        // object keeps the returned image usable.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
