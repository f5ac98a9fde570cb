/*
 * Ties a SurfaceView to a CameraManager and a MediaRecorderManager. As the surface's callback, it
 * opens the camera, sets its rotation and starts the preview when the surface is created. It also
 * stops recording and releases the camera when the surface is destroyed. Recording uses the
 * current camera together with its display orientation, and dispose stops the recorder before
 * releasing the camera and then the recorder.
 */
package com.talnetec.ixvaren.util.ui.video;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoRecordingManager implements SurfaceHolder.Callback {
	
	private SurfaceView videoView; 
	private CameraManager cameraManager;
	private MediaRecorderManager recorderManager;

	private Activity activity;
	
	public VideoRecordingManager(SurfaceView videoView,Activity activity) {
		this.videoView = videoView;
		// Registering here means the camera opens only once the surface exists, not in the
		// constructor.
		this.videoView.getHolder().addCallback(this);
		this.cameraManager = new CameraManager();
		this.recorderManager = new MediaRecorderManager();
		this.activity = activity;
	}
	
	// 开始录制
	public boolean startRecording(String videoFile,CameraHelper.MySize mySize) {
		// The camera's display orientation is passed to the recorder so the saved video is rotated
		// to match the screen.
		int degree = cameraManager.getCameraDisplayOrientation();

		return recorderManager.startRecording(cameraManager.getCamera(),videoFile,mySize,degree);
	}
	
	// 停止录制
	public boolean stopRecording() {
		return recorderManager.stopRecording();
	}
	
	public SurfaceHolder getDisplay() {
		return videoView.getHolder();
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}
	
	// 释放资源
	public void dispose(){
		// After dispose the view reference is gone, so later preview or camera-switch calls would
		// have no holder to use.
		this.videoView = null;
		this.recorderManager.stopRecording();
		this.cameraManager.releaseCamera();
		this.recorderManager.releaseRecorder();
	}

	public void stopCameraPreview() {
		cameraManager.stopCameraPreview();
	}

	public void startCameraPreview() {
		cameraManager.startCameraPreview(videoView.getHolder());
	}
	
	// 切换摄像头
	public void switchCamera() {
		// The current display rotation is passed so the switched camera is oriented to the screen.
		cameraManager.switchCamera(videoView.getHolder(),activity.getWindowManager().getDefaultDisplay().getRotation());
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraManager.openCamera();
		cameraManager.initCameraRotationDegree(activity.getWindowManager().getDefaultDisplay().getRotation());
		cameraManager.startCameraPreview(videoView.getHolder());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recording is stopped before the camera is released, because the recorder uses that
		// camera.
		recorderManager.stopRecording();
		cameraManager.releaseCamera();
	}
	
	public boolean isRecording(){
		return recorderManager.isRecording();
	}

}
