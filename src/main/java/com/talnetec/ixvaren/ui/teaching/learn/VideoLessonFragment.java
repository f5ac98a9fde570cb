/*
 * Plays a lesson's video URL with the ijkplayer video view and keeps a prompt view in step with
 * the player's state. When lesson data is ready, setup wires the controller and the listeners,
 * then start begins playback, shows the loading prompt and arms a 30 s connect timeout. Player
 * callbacks and the Handler share the prompt view and the two pending timeout messages. Prepare,
 * buffering end, error and stop each cancel the matching timeouts. If a timeout message is still
 * pending when it comes due, the Handler shows an error. Lifecycle callbacks pause, resume and
 * finally stop playback.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.widget.video.LiveRoomPromptView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

public class VideoLessonFragment extends BaseLearnLessonFragment {
    private static final String TAG = "播放视频";
    private LiveRoomPromptView promptView;
    private IjkVideoView videoView;
    private boolean videoViewPrepared;
    private boolean occurError;
    private AndroidMediaController controller;
    private static final int WHAT_CONNECT_TIME_OUT = 1230; // 连接超时
    private static final int WHAT_BUFFERING_TIME_OUT = 1231; // 缓冲超时
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and both timeout messages are delivered there. The two timeouts show
     * the same error string; they differ only in which callbacks cancel them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT_TIME_OUT: // 连接超时
                    promptError(R.string.connect_server_out_time);
                    break;
                case WHAT_BUFFERING_TIME_OUT: // 缓冲超时
                    promptError(R.string.connect_server_out_time);
                    break;
            }
        }
    };

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_video_lesson;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected LoadingView getPromptView() {
        return (LoadingView) findViewById(R.id.nf_prompt_view);
    }

    @Override
    protected void initViewAndData() {
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();
        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
    }

    @Override
    protected void onPostPrepareLessonData() {
        // setup must run first, because it sets the path and attaches the listeners that start's
        // playback relies on for the prepare, error and info events.
        setup();
        start();
    }

    /**
     * 视频播放前的一些设置工作，如播放链接、设置回调等
     */
    private void setup() {
        // The controller is created here rather than in initViewAndData, so it stays null until
        // lesson data has been prepared.
        controller = new AndroidMediaController(getActivity(), false, false, false);
        controller.setCallback(controllerCallback);

        // The native player libraries are loaded before the controller and path are handed to the
        // view, so later player calls can use them.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView.setMediaController(controller);

        // lesson comes from the base class and must already be prepared when this runs; its browse
        // URL is logged and then used directly as the video path.
        String videoUrl = lesson.getBrowseUrl();
        App.Logger.e(TAG, "URL=" + videoUrl);

        videoView.setVideoPath(videoUrl);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Preparation ends the loading phase, so the loading prompt is hidden and the 30 s
                // connect timeout is cancelled before it can fire.
                promptView.hide();
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                videoViewPrepared = true;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // An error ends both waits, so both timeout messages are removed first. Otherwise
                // a timeout could later overwrite the specific error shown below.
                occurError = true;
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                handler.removeMessages(WHAT_BUFFERING_TIME_OUT);

                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                // Each known code is mapped to a user-facing string. Codes not listed here show no
                // prompt, but the timeouts are still cleared and occurError is still set.
                switch (what) {
                    case 1:
                        promptError(R.string.live_play_error);
                        break;
                    case -110:
                        promptError(R.string.connect_server_out_time);
                        break;
                    case 100:
                        promptError(R.string.connect_server_failed);
                        break;
                    case -1004:
                        promptError(R.string.connect_server_failed);
                        break;
                    case -1007:
                        promptError(R.string.live_play_error);
                        break;
                    case -1010:
                        promptError(R.string.live_play_error);
                        break;
                    case 200:
                        promptError(R.string.live_not_start);
                        break;
                    case -10000:
                        // For this code the message depends on connectivity: with a network it
                        // says the video does not exist, and without one it says the network is
                        // interrupted. The error appears in the prompt view only after the user
                        // confirms the dialog.
                        final int msgId = NetworkDetector.isNetworkAvailable(App.getAppContext()) ? R.string.video_not_exist
                                : R.string.netwrok_interrupted;
                        new PromptOk(getActivity()) {
                            @Override
                            protected void onOk() {
                                promptView.showForError(msgId);
                            }
                        }.show(R.string.prompt, msgId);
                        break;
                }
                return false;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                switch (what) {
                    // Buffering start shows the buffering prompt and starts a 40000 ms (40 s)
                    // timeout. Buffering end hides the prompt and removes every pending buffering
                    // timeout, including any queued by repeated starts.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        promptView.showForBuffering();
                        // 发送缓冲超时信息
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 40000);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        promptView.hide();
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 连接播放地址
     */
    private void start() {
        // Playback starts before the loading prompt is shown. The connect timeout posted after
        // these calls fires after 30000 ms (30 s) unless onPrepared, onError or stop removes it
        // first.
        videoView.start();
        promptView.showForLoading();
        // 发送连接超时消息
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000);
    }

    /**
     * 停止播放及相关工作
     */
    private void stop() {
        try {
            // Pending timeouts are removed before playback stops, so neither can show an error
            // after the fragment is gone. Any exception during teardown is logged and swallowed.
            handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
            videoView.stopPlayback();
        } catch (Exception e) {
            App.Logger.e(TAG, "", e);
        }
    }

    /**
     * 显示错误提示
     *
     * @param errorId
     */
    private void promptError(int errorId) {

        promptView.showForError(errorId);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so playback restarts after each pause as well as on first display.
        videoView.resume();
        videoView.start();
    }

    @Override
    public void onPause() {
        promptView.hide();
        videoView.pause();
        // controller is assigned only in setup, so this check covers a pause that happens before
        // lesson data is ready.
        if (controller != null) {
            controller.hide();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // stop runs before the superclass teardown, so messages and the player are released while
        // the views still exist.
        stop();
        super.onDestroy();
    }


// 视频相关

    private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {

        // This callback object is created when the field is initialised, so it is already non-null
        // when setup passes it to the controller; none of its handlers take any action.
        @Override
        public void onStartTrackingTouch() {

        }

        @Override
        public void onShowen() {

        }

        @Override
        public void onShowOrHideDanmaku(boolean isChecked) {

        }

        @Override
        public void onProgressChanged(long progress) {

        }

        @Override
        public void onPlay() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onHidden() {


        }

        @Override
        public void onExpandOrCollapse(boolean isExpand) {

        }


        @Override
        public void onStopTrackingTouch(long progress) {

        }
    };
}
