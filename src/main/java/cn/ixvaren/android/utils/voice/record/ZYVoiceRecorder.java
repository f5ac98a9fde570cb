/*
 * Records microphone audio to an AMR-NB file and reports progress and results through a
 * ZYVoiceRecorderCallback. startRecord prepares and starts a MediaRecorder, plus a Timer whose
 * task adds 0.2 s to recordTime every 200 ms. The task sends messages to a Handler, which passes
 * the current amplitude to the callback, reports the seconds left once the remind threshold is
 * reached, and calls stopRecord once maxTime is passed. stopRecord hands the file and whole
 * seconds to the callback, while cancelRecord deletes the file; both release the recorder and
 * return to STATE_IDLE. setCallback must be called before startRecord, because failures and timer
 * messages call the callback directly.
 */
package cn.ixvaren.android.utils.voice.record;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ZYVoiceRecorder {

    /**
     * Message codes for the handler; only their distinctness matters.
     */
    private static final int REMIND_LEFT_TIME = 226;    //"剩余"
    private static final int OVERTIEM = REMIND_LEFT_TIME + 6;   //"超时停止录音"
    private static final int UPDATE_MIKE = REMIND_LEFT_TIME + 7;    //"更新音量大小"
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;

    public int recordState = STATE_IDLE;
    private Timer timer;
    /**
     * Elapsed seconds counted by RecorderTask in 0.2 s steps, not read from the recorder.
     */
    private float recordTime;
    private MediaRecorder recorder;
    private ZYVoiceRecorderCallback callback;
    private File audioFile; // 保存录制音频的文件
    private int maxTime;    // 最长时间
    private int remindLeftTimePointer;  // 提醒剩余时间的阀值  单位 秒
    private float minTime; // 最短时间

    /**
     * Defaults: a 60 s limit, reminders from 50 s, and recordings of 0.4 s or less rejected.
     * audioFile is left for startRecord to choose.
     */
    public ZYVoiceRecorder() {
        this.maxTime = 60;
        remindLeftTimePointer = 50;
        minTime = 0.4f;
    }

    public ZYVoiceRecorder(final File audioFile, final int maxTime, final int remindLeftTimePointer, final float minTime) {
        this.audioFile = audioFile;
        this.maxTime = maxTime;
        this.remindLeftTimePointer = remindLeftTimePointer;
        this.minTime = minTime;
    }

    /**
     * Each call picks a new file named by the current millisecond time under the temp cache
     * directory, replacing any audioFile passed to the constructor.
     */
    public void startRecord() {
        // 这里要把录制音频文件的工作做了
        audioFile = new File(StorageUtil.getChildDirOfAppRootCache("temp"), System.currentTimeMillis() + ".amr");
        if (!audioFile.exists() || audioFile.isDirectory()) {
            try {
                audioFile.createNewFile();
            } catch (IOException e) {
            }
        }
        try {
            // 准备录音，设置录音采集文件等相关参数
            recorder = new MediaRecorder();
            // 采集mic
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 内容输出格式  .amr 格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            // 音频编码器
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 输出文件
            recorder.setOutputFile(audioFile.getAbsolutePath());
            // 设置录音时间
            recorder.setMaxDuration(maxTime * 1000);
            // 准备
            recorder.prepare();

            //监听MediaRecorder录音达到最大时间或者文件最大时 执行的动作
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        LogUtil.e("录音到时", "录音到时");

                    }
                }
            });

            // 开始
            recorder.start();
            // recordTime and state are set only after start() succeeds, so a failed start leaves
            // the recorder idle.
            recordTime = 0f;
            recordState = STATE_RECORDING;
            timer = new Timer();
            timer.schedule(new RecorderTask(), 200, 200);
            LogUtil.e("开始录音", "开始录音了");
        } catch (IllegalStateException e) {
            // Each failure path releases the timer and recorder and then reports onRecordFailure.
            LogUtil.e("准备录音", "准备录音异常", e);
            releaseRecorder();
            callback.onRecordFailure();
        } catch (IOException e) {
            LogUtil.e("准备录音", "准备录音异常", e);
            releaseRecorder();
            callback.onRecordFailure();
        } catch (Exception e) {
            LogUtil.e("准备录音", "准备录音异常", e);
            releaseRecorder();
            callback.onRecordFailure();
        }

    }

    // 录音顺利结束
    public void stopRecord() {
        try {
            if (recorder != null) {
                recorder.stop();
                timer.cancel();
                recorder.release();
                recorder = null;

                recordState = STATE_IDLE;
                // Example with minTime 0.4: a stop at 0.2 s only shows the too-short toast and
                // gives the callback nothing. A stop at 0.6 s is raised to 1, and one at 12.8 s is
                // passed as 12 after the int cast.
                if (this.recordTime <= this.minTime) {
                    Toast.makeText(Config.getInstance().getContext(), R.string.record_duration_too_sort, Toast.LENGTH_SHORT).show();
                    LogUtil.e("结束录音", "结束录音_时间太短");
                } else {
                    LogUtil.e("结束录音", "结束录音_录音完成");
                    if (recordTime < 1) {
                        recordTime = 1;
                    }
                    // An empty file counts as a failure even when the recorder stopped normally.
                    if (audioFile.length() == 0) {
                        callback.onRecordFailure();
                    } else {
                        callback.onRecordFinished((int) recordTime, audioFile);
                    }
                }
            }
        } catch (Exception e) {
            releaseRecorder();
            callback.onRecordFailure();
        }
    }

    /**
     * Shared cleanup for error paths; unlike stopRecord and cancelRecord, it does not call stop().
     */
    private void releaseRecorder() {
        if (timer != null) {
            timer.cancel();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recordState = STATE_IDLE;
    }

    // 录音被退出了
    public void cancelRecord() {
        // Acts only while a recording is active. stop() errors are logged and ignored so that the
        // recorder is still released.
        if (recorder != null) {
            if (audioFile != null && audioFile.exists()) {
                // 如果录音文件存在  就把这个文件给清除掉   录音被取消的情况呀
                audioFile.delete();
            }
            // 结束录音  释放资源啊
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                LogUtil.e("取消录音", "取消录音异常", e);
            }
            timer.cancel();
            // 方法属性值设定
            recorder.release();
            recorder = null;
            recordState = STATE_IDLE;
        }
    }

    /**
     * Created on the thread that constructs the recorder, which needs a Looper. Callback calls and
     * the timeout stop therefore run on that thread rather than on the Timer's thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REMIND_LEFT_TIME:
                    callback.onRemindLeftTime(msg.arg1);
                    break;
                case OVERTIEM:
                    stopRecord();
                    break;
                case UPDATE_MIKE:
                    callback.onUpdateMike(getVoiceAmplitude());
                    break;
            }
            return false;
        }
    });

    public void setCallback(ZYVoiceRecorderCallback callback) {
        this.callback = callback;
    }

    public static interface ZYVoiceRecorderCallback {
        public void onUpdateMike(int db);

        public void onRecordFinished(int time, File voice);

        public void onRecordFailure();

        public void onRemindLeftTime(int leftTime);
    }

    private class RecorderTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            // Example with maxTime 60 and remindLeftTimePointer 50: from about 50 s, each tick
            // reports the whole seconds left (10 at 50 s). The first tick past 60 s sends the
            // timeout message. Once recordTime reaches 60.2, later ticks do nothing until
            // stopRecord cancels the timer.
            if (recordTime >= maxTime + 0.2f) {
                return;
            }
            recordTime += 0.2f;
            if (recordTime > maxTime) {
                handler.sendEmptyMessage(OVERTIEM);
                return;
            }
            if (recordTime >= remindLeftTimePointer) {
                message.what = REMIND_LEFT_TIME;
                message.arg1 = (int) (maxTime - recordTime);
                handler.sendMessage(message);
            }
            handler.sendEmptyMessage(UPDATE_MIKE);
        }
    }

    /**
     * Peak amplitude since the previous call, as MediaRecorder.getMaxAmplitude reports it; 0 once
     * the recorder is released.
     */
    private int getVoiceAmplitude() {
        if (recorder != null) {
            return recorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }

    public boolean isRecording() {
        return recordState == STATE_RECORDING;
    }
}
