/*
 * Runs one MediaRecorder session at a time on a camera the caller has already opened.
 * startRecording unlocks the camera and sets sources, format, encoders, size, bit rate and output,
 * in the order MediaRecorder requires, before prepare and start. Any exception on that path ends
 * in releaseRecorder. Both stopRecording and a failed start finish in releaseRecorder, which frees
 * the recorder, closes the file stream and locks the camera again so the caller can keep using it.
 */
package com.talnetec.ixvaren.util.ui.video;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.talnetec.ixvaren.App;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用 MediaRecorder 把相机的画面和麦克风的声音录制成 mp4 文件
 */
public class MediaRecorderManager {

	private MediaRecorder mediaRecorder;
	private Camera camera;
	private FileOutputStream output;
	private boolean recording;

	/**
	 * 开始录制
	 *
	 * @param camera    已打开并在预览的相机
	 * @param videoFile 视频保存的路径
	 * @param size      影像尺寸，为 null 时用相机默认的尺寸
	 * @param degree    视频画面的旋转角度
	 * @return 是否已开始录制
	 */
	public boolean startRecording(Camera camera, String videoFile, CameraHelper.MySize size, int degree) {
		// A second start while a session is active is refused, so the camera and stream fields of
		// a running session are never overwritten.
		if (camera == null || recording) {
			return false;
		}
		this.camera = camera;
		try {
			// 相机交给 MediaRecorder 前需要先解锁
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (size != null) {
				mediaRecorder.setVideoSize(size.getWidth(), size.getHeight());
			}
			// 2 * 1024 * 1024 = 2097152 bits per second.
			mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			mediaRecorder.setOrientationHint(degree);
			output = new FileOutputStream(videoFile);
			mediaRecorder.setOutputFile(output.getFD());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
			return true;
		} catch (IOException e) {
			App.Logger.e("MEDIA_RECORDER", "开始录制失败", e);
		} catch (RuntimeException e) {
			App.Logger.e("MEDIA_RECORDER", "开始录制失败", e);
		}
		// Reached only after an exception; the partially set up recorder and stream are released
		// here and the camera is locked again.
		releaseRecorder();
		return false;
	}

	/**
	 * 停止录制（仅在正在录制时生效）
	 *
	 * @return 是否录制成功
	 */
	public boolean stopRecording() {
		if (!recording) {
			return false;
		}
		boolean succeeded = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录制时间过短时 stop 会失败，录下的文件不可用
			App.Logger.e("MEDIA_RECORDER", "停止录制失败", e);
			succeeded = false;
		}
		releaseRecorder();
		return succeeded;
	}

	public void releaseRecorder() {
		// Each step checks its field for null, so calling this with no session open does nothing
		// beyond clearing the flag.
		recording = false;
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				App.Logger.e("MEDIA_RECORDER", "", e);
			}
			output = null;
		}
		if (camera != null) {
			// 录制结束后相机还给本应用继续预览
			try {
				camera.lock();
			} catch (RuntimeException e) {
				App.Logger.e("MEDIA_RECORDER", "", e);
			}
			camera = null;
		}
	}

	public boolean isRecording() {
		return recording;
	}
}
