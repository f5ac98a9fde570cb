/*
 * Records a video of at most 60 seconds with an on-screen countdown, then lets the user preview,
 * play, discard or accept it. The start button runs checkPermission, then startRecording, which
 * fills the static path fields, starts VideoRecordingManager and starts a one-second Timer. Each
 * tick goes through recordTimeHandler, which counts recordTiem down and calls stopRecording at
 * zero. stopRecording builds a thumbnail in the background. OK then saves that thumbnail as a JPEG
 * and finishes with a VideoInFolder result, whose duration comes from the seconds left on the
 * countdown.
 */
package com.talnetec.ixvaren.util.ui.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.permission.checker.CameraPermissionChecker;
import cn.ixvaren.android.utils.permission.checker.FileSystemPermissionChecker;
import cn.ixvaren.android.utils.permission.checker.MicPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.BasePermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.CameraPermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.FileSystemPermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.MicPermissionDialog;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordActivity extends BaseActivity {

    private VideoRecordingManager recordingManager;
    private ImageView ivPlay;
    private ImageView ivCancel;
    private ImageView ivOk;
    private ImageView ivReversecamera;
    private ImageView ivVideoPreviewImage;
    private ImageView ivStartOrStop;
    private LinearLayout llCameraControlView;
    private TextView tvRecordTime;

    // 视频缓存路径
    private static File videoDir;
    // 视频缩略图缓存路径
    private static File thumbImageDir;
    // 视频缩略图名字
    private static String thumbImageName;
    // 视频名字
    private static String videoName;
    // 视频缩略图保存的路径
    private static String thumbImagePath;
    // 视频保存的路径
    private static String videoPath;
    // 剩余的录制时长（秒）
    private int recordTiem;
    // 视频缩略图
    private Bitmap thumbBitmap;
    // 计时器
    private Timer timer;

    /**
     * Created on the activity's thread, so it runs on the UI thread and may touch views. Each tick
     * decrements recordTiem before showing it. The first tick fires at once, so the label reads
     * 00:59 right after start, and the 60th tick, about 59 seconds in, shows 00:00 and stops
     * recording.
     */
    private Handler recordTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tvRecordTime.setText(genTimeString(--recordTiem));
            if (recordTiem <= 10) {
                // 当剩余时长小于等于 10 秒时改变该时间控件的文字颜色为红色
                tvRecordTime.setTextColor(Color.RED);
                // Zero is reached only by the countdown. This stop is the 60-second limit, while a
                // manual stop goes through onClick.
                if (recordTiem == 0) {
                    stopRecording();
                }
            } else {
                tvRecordTime.setTextColor(Color.WHITE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        init();
    }

    // 初始化控件
    private void init() {
        // videoPath is static and outlives any single activity, so it is cleared here. While it is
        // null the cancel button closes the screen instead of deleting a file.
        videoPath = null;
        videoDir = StorageUtil.getMediaCacheDir();
        thumbImageDir = StorageUtil.getChildDirOfPicCache("media_thumb_pic");
        SurfaceView videoView = (SurfaceView) findViewById(R.id.video_view);
        recordingManager = new VideoRecordingManager(videoView, this);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        ivOk = (ImageView) findViewById(R.id.iv_ok);
        ivReversecamera = (ImageView) findViewById(R.id.iv_reverse_camera);
        ivVideoPreviewImage = (ImageView) findViewById(R.id.iv_video_preview_image);
        ivStartOrStop = (ImageView) findViewById(R.id.iv_start_or_stop);
        llCameraControlView = (LinearLayout) findViewById(R.id.ll_camera_control);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);

        // The reverse-camera button gets a listener only when the device reports more than one
        // camera. Otherwise it is hidden.
        if (recordingManager.getCameraManager().hasMultipleCameras()) {
            ivReversecamera.setOnClickListener(this);
        } else {
            ivReversecamera.setVisibility(View.GONE);
        }

        ivPlay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivOk.setOnClickListener(this);
        ivStartOrStop.setOnClickListener(this);
    }

    /**
     * 生成录制影像大小
     *
     * @return CameraHelper.MySize
     */
    private CameraHelper.MySize genVideoSize() {
        // 获取相机支持的影像的尺寸列表
        List<CameraHelper.MySize> videoSizes = CameraHelper.getCameraSupportedVideoSizes(
                recordingManager.getCameraManager().getCamera());
        // A null list yields a null size, and startRecording passes that on to the recorder
        // unchanged.
        if (videoSizes == null) {
            return null;
        }

        CameraHelper.MySize result = null;

        // Widths are compared with the screen height and heights with the screen width. The result
        // is the last size before the first one that does not fit. For a 1080x1920 screen and
        // sizes 640x480, 1280x720, 1920x1080, 3840x2160, the loop keeps 1920x1080 and breaks at
        // 3840x2160. If the first size already fails, the result stays null.
        for (CameraHelper.MySize videoSize : videoSizes) {
            if (videoSize.getWidth() <= App.getScreenHeight() && videoSize.getHeight() <= App.getScreenWidth()) {
                result = videoSize;
            } else {
                break;
            }
        }

        return result;
    }

    // 生成时间的字符串
    private String genTimeString(int time) {
        // Formats seconds as mm:ss with zero padding. For example, 75 gives "01:15" and 5 gives
        // "00:05".
        int minute = time / 60;
        int second = time % 60;

        return (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_reverse_camera:
                switchCamera();
                break;
            case R.id.iv_start_or_stop:
                // The same button both starts and stops, depending on the recorder's current
                // state.
                if (recordingManager.isRecording()) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.iv_cancel:
                // After a recording, cancel deletes the file and restores the pre-recording
                // controls. Setting videoPath back to null makes the next cancel close the
                // activity.
                if (videoPath != null) {
                    new File(videoPath).delete();
                    ivOk.setVisibility(View.GONE);
                    llCameraControlView.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.GONE);
                    ivVideoPreviewImage.setVisibility(View.GONE);
                    ivStartOrStop.setVisibility(View.VISIBLE);
                    videoPath = null;
                } else {
                    finish();
                }
                break;
            case R.id.iv_ok:
                onClickOk();
                break;
            case R.id.iv_play:
                // The player receives the local file path under the "url" extra.
                Intent intent = new Intent(this, PlayVideoActivity.class);
                intent.putExtra("url", videoPath);
                startActivity(intent);
                break;
        }
    }

    private void onClickOk() {
        // Runs in the background while the loading view is shown. It registers the file with the
        // media scanner, builds the result and writes the thumbnail. The result goes back to the
        // caller only in onPostExecute.
        new EasyLocalTask<Void, VideoInFolder>() {

            @Override
            protected void onPreExecute() {
                getSimpleLoadingView().show();
            }

            @Override
            protected VideoInFolder doInBackground(Void... voids) {
                // Asks the system to scan the new file so that it shows up in the device's media
                // store.
                SelectImageUtil.notifySystemScanOneFile(VideoRecordActivity.this, new File(videoPath));
                // The duration is the 60-second limit minus recordTiem, the seconds left on the
                // countdown when recording stopped.
                VideoInFolder result = new VideoInFolder(0, videoPath, (60 - recordTiem) * 1000, videoName);

                // 保存视频缩略图
                Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
                FileOutputStream fos = null;
                try {
                    // A thumbnail is written only if stopRecording's task produced a bitmap.
                    // Otherwise the result carries no thumbnail path. The JPEG is saved at quality
                    // 100.
                    if (thumbBitmap != null) {
                        fos = new FileOutputStream(thumbImagePath);
                        thumbBitmap.compress(outputFormat, 100, fos);
                        result.setThumbImagePath(thumbImagePath);
                    }
                } catch (FileNotFoundException e) {
                    // A failed write is only logged. The result is still returned, just without a
                    // thumbnail path.
                    App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
                } catch (IllegalStateException e) {
                    App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
                } finally {
                    // The stream is closed in finally, so it is released even when compress
                    // throws.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(VideoInFolder video) {
                getSimpleLoadingView().hide();

                // Passing a VideoInFolder through putExtra requires it to be Parcelable or
                // Serializable. The caller reads it back under the key "video_in_folder".
                Intent intent = new Intent();
                intent.putExtra("video_in_folder", video);
                setResult(RESULT_OK, intent);

                finish();
            }
        }.execute();
    }

    // 停止录制
    private void stopRecording() {
        // The recorder stops first, then the timer is cancelled and its queued ticks are removed,
        // so the countdown cannot decrement further or call stop again.
        recordingManager.stopRecording();
        stopTimer();
        tvRecordTime.setVisibility(View.GONE);
        ivCancel.setVisibility(View.VISIBLE);
        ivOk.setVisibility(View.VISIBLE);
        // The start/stop button is shown, deselected and then hidden. After stopping, only cancel
        // and OK remain, and play appears once the thumbnail is ready.
        ivStartOrStop.setVisibility(View.VISIBLE);
        ivStartOrStop.setSelected(false);
        ivStartOrStop.setVisibility(View.GONE);
        //生成视频缩略图
        new EasyLocalTask<Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSimpleLoadingView().show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Builds a small MICRO_KIND frame from the saved file. A null bitmap leaves the
                // preview empty and skips saving a thumbnail later.
                return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                thumbBitmap = bitmap;
                getSimpleLoadingView().hide();
                ivVideoPreviewImage.setImageBitmap(bitmap);
                ivVideoPreviewImage.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    // 开始录制
    private void startRecording() {
        // If any permission is missing, nothing changes. The checker may be showing its prompt at
        // this point.
        if (!checkPermission()) {
            return ;
        }

        ivReversecamera.setVisibility(View.VISIBLE);
        // The preview is restarted, because onPause may have stopped it. Paths must be prepared
        // before startRecording, since it reads videoPath.
        recordingManager.startCameraPreview();
        prepareRecordVideoPathAndName();
        recordingManager.startRecording(videoPath, genVideoSize());
        tvRecordTime.setVisibility(View.VISIBLE);
        llCameraControlView.setVisibility(View.GONE);
        ivCancel.setVisibility(View.GONE);
        ivOk.setVisibility(View.GONE);
        ivStartOrStop.setSelected(true);
        ivStartOrStop.setVisibility(View.VISIBLE);

        // The countdown starts last, once the recorder and UI are set up.
        startTimer();
    }

    // 切换摄像头
    private void switchCamera() {
        recordingManager.switchCamera();
    }

    // 开始计时器
    private void startTimer() {
        // recordTiem goes back to 60 on every recording. The timer fires first with no delay and
        // then every 1000 ms.
        recordTiem = 60;

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs on its own thread. It only posts a message, and the handler does the
                // view work on the UI thread.
                recordTimeHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    // 停止计时器
    private void stopTimer() {
        // Cancelling stops future ticks, and removeMessages drops any tick already queued but not
        // yet handled.
        timer.cancel();
        recordTimeHandler.removeMessages(1);
    }

    // 准备录制视频的路径
    private void prepareRecordVideoPathAndName() {
        // The video and its thumbnail share a stem built to minute precision, so two recordings
        // started in the same minute map to the same file names.
        String currentDateTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm")
                .format(System.currentTimeMillis());
        videoName = currentDateTime + ".mp4";
        thumbImageName = currentDateTime + ".jpg";
        videoPath = videoDir.getAbsolutePath() + File.separator + videoName;
        thumbImagePath = thumbImageDir.getAbsolutePath() + File.separator + thumbImageName;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The camera preview is stopped whenever the activity leaves the foreground, and
        // startRecording starts it again.
        recordingManager.stopCameraPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer exists only once a recording has started. Before that, stopTimer would have
        // nothing to cancel.
        if (timer != null) {
            stopTimer();
        }
        // Stops any recording and releases the camera and recorder.
        recordingManager.dispose();
        super.onDestroy();
    }

    /**
     * The checkers and dialogs are created lazily on the first checkPermission call and then
     * reused.
     */
    private CameraPermissionChecker cameraPermissionChecker;
    private MicPermissionChecker micPermissionChecker;
    private FileSystemPermissionChecker fileSystemPermissionChecker;

    private CameraPermissionDialog cameraPermissionDialog;
    private MicPermissionDialog micPermissionDialog;
    private FileSystemPermissionDialog fileSystemPermissionDialog;


    /**
     * Builds each checker once, with a dialog whose cancel closes the activity. It then checks
     * camera, file system and microphone in that order, stops at the first that fails, and returns
     * true only when all three pass.
     */
    private boolean checkPermission() {
        if (cameraPermissionChecker == null) {
            cameraPermissionChecker = new CameraPermissionChecker(this);
            if (cameraPermissionDialog == null) {
                cameraPermissionDialog = new CameraPermissionDialog(this);
                cameraPermissionDialog.setCallback(new BasePermissionDialog.Callback() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                cameraPermissionChecker.setCustomDialog(cameraPermissionDialog);
            }
        }

        if (fileSystemPermissionChecker == null) {
            fileSystemPermissionChecker = new FileSystemPermissionChecker(this);
            if (fileSystemPermissionDialog == null) {
                fileSystemPermissionDialog = new FileSystemPermissionDialog(this);
                fileSystemPermissionDialog.setCallback(new BasePermissionDialog.Callback() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                fileSystemPermissionChecker.setCustomDialog(fileSystemPermissionDialog);
            }
        }

        if (micPermissionChecker == null) {
            micPermissionChecker = new MicPermissionChecker(this);
            if (micPermissionDialog == null) {
                micPermissionDialog = new MicPermissionDialog(this);
                micPermissionDialog.setCallback(new BasePermissionDialog.Callback() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                micPermissionChecker.setCustomDialog(micPermissionDialog);
            }
        }

        if (!cameraPermissionChecker.check()) {
            return false;
        }

        if (!fileSystemPermissionChecker.check()) {
            return false;
        }

        if (!micPermissionChecker.check()) {
            return false;
        }

        return true;
    }

    /**
     * Forwards the result to every checker created so far. The checkers are null until the first
     * checkPermission call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (cameraPermissionChecker != null) {
            cameraPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (micPermissionChecker != null) {
            micPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (fileSystemPermissionChecker != null) {
            fileSystemPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
