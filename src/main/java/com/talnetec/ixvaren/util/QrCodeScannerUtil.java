/*
 * Decodes a QR code from a Bitmap. It copies the bitmap's ARGB pixels into a ZXing luminance
 * source, binarizes them and runs the reader restricted to QR codes.
 */
package com.talnetec.ixvaren.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class QrCodeScannerUtil {

	/**
	 * 识别图片中的二维码
	 *
	 * @return 二维码的内容；图片中没有二维码时为 null
	 */
	public static String scanQrCode(Bitmap bitmap) {
		// A null or recycled bitmap returns null instead of failing when pixels are read.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		// TRY_HARDER spends more time searching, favoring a result over speed on a still image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (NotFoundException e) {
			// When no QR code is found the method returns null, the same as for a missing bitmap.
			return null;
		}
	}
}
