/*
 * Wraps one android.hardware.Camera instance together with the facing it was opened with.
 * openCamera must run before initCameraRotationDegree and startCameraPreview, which do nothing
 * while no camera is open. releaseCamera stops the preview and frees the device so it can be
 * opened again. switchCamera chains release, facing toggle, open, rotation and preview in that
 * order, reusing the holder passed in. The last computed orientation is kept so it can be read
 * back with getCameraDisplayOrientation.
 */
package com.talnetec.ixvaren.util.ui.video;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.talnetec.ixvaren.App;

import java.io.IOException;

/**
 * 录像用的相机：打开/释放、预览、前后摄像头切换，以及预览画面的旋转角度
 */
public class CameraManager {

	private Camera camera;
	// 当前使用的摄像头，默认后置
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	// 预览画面需要旋转的角度
	private int displayOrientation;

	// 打开当前朝向的摄像头，已打开时不再打开
	public void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// If the open throws, camera stays null, and every later method that needs it returns
			// without doing anything.
			camera = Camera.open(findCameraId(cameraFacing));
		} catch (RuntimeException e) {
			// 相机被占用或没有权限
			App.Logger.e("CAMERA", "打开相机失败", e);
			camera = null;
		}
	}

	/**
	 * 按屏幕的旋转方向（Surface.ROTATION_*）计算并设置预览画面的旋转角度
	 */
	public void initCameraRotationDegree(int rotation) {
		if (camera == null) {
			return;
		}
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(findCameraId(cameraFacing), info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// 前置摄像头的画面是镜像的
			displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			// Worked example: a back sensor at 90 with ROTATION_90 gives (90-90+360)%360 = 0.
			// Adding 360 keeps the result non-negative when degrees exceed the sensor orientation.
			displayOrientation = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(displayOrientation);
	}

	public int getCameraDisplayOrientation() {
		return displayOrientation;
	}

	public void startCameraPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			App.Logger.e("CAMERA", "开启预览失败", e);
		}
	}

	public void stopCameraPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 切换前后摄像头，并在同一个画面上重新开始预览
	public void switchCamera(SurfaceHolder holder, int rotation) {
		if (!hasMultipleCameras()) {
			return;
		}
		// The old camera is released first because openCamera returns early while a camera is held
		// and would otherwise keep the old instance.
		releaseCamera();
		cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		openCamera();
		initCameraRotationDegree(rotation);
		startCameraPreview(holder);
	}

	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	public Camera getCamera() {
		return camera;
	}

	// 指定朝向的第一个摄像头，没有时用第一个摄像头
	private int findCameraId(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}
}
