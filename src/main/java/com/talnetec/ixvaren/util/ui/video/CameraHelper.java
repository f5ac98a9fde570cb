/*
 * Turns a camera's supported recording sizes into plain width and height objects sorted by pixel
 * area, so callers can pick a size without holding Camera.Size instances.
 */
package com.talnetec.ixvaren.util.ui.video;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机参数相关的工具方法
 */
public class CameraHelper {

	/**
	 * 影像尺寸（宽、高，单位像素）
	 */
	public static class MySize {
		private int width;
		private int height;

		public MySize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * 相机支持的录制影像尺寸，按面积从小到大排列。相机没有单独的录像尺寸时（getSupportedVideoSizes
	 * 为 null），录像尺寸就是预览尺寸。
	 *
	 * @return 尺寸列表；相机为空或取不到参数时为 null
	 */
	public static List<MySize> getCameraSupportedVideoSizes(Camera camera) {
		if (camera == null) {
			return null;
		}

		Camera.Parameters parameters;
		try {
			parameters = camera.getParameters();
		} catch (RuntimeException e) {
			return null;
		}

		// The device may report no separate video sizes, in which case preview sizes are used.
		// Both lists can be null, and then the result is null rather than an empty list.
		List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
		if (sizes == null) {
			sizes = parameters.getSupportedPreviewSizes();
		}
		if (sizes == null) {
			return null;
		}

		List<MySize> result = new ArrayList<MySize>();
		for (Camera.Size size : sizes) {
			result.add(new MySize(size.width, size.height));
		}
		Collections.sort(result, new Comparator<MySize>() {
			@Override
			public int compare(MySize a, MySize b) {
				// Sorts ascending by area, so 640x480 (307200) comes before 1280x720 (921600).
				// Collections.sort is stable, so sizes of equal area keep the order the camera
				// reported.
				return a.width * a.height - b.width * b.height;
			}
		});
		return result;
	}
}
