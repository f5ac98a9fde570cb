/*
 * Plays the stream whose URL and title arrive as intent extras in an IjkVideoView, and shows
 * loading, buffering and error states through a LiveRoomPromptView. onCreate runs init, setup and
 * start in that order, and after that the player callbacks drive the prompt. Two delayed Handler
 * messages act as watchdogs: start() allows 30 s to reach onPrepared, and each buffering start
 * allows 40 s for buffering to end; the callback that arrives in time removes its message. Errors,
 * and stop() on destroy, clear both watchdogs, and the header bar shows and hides with the media
 * controller.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;
import com.talnetec.ixvaren.widget.video.LiveRoomPromptView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

public class PlayVideoActivity extends BaseActivity {
	private static final String TAG = "播放视频";
	/**
	 * Handler message ids for the two watchdogs, one armed in start() and one on each buffering
	 * start; either one firing shows the same connect_server_out_time error.
	 */
	private static final int WHAT_CONNECT_TIME_OUT = 1230;
	private static final int WHAT_BUFFERING_TIME_OUT = 1231;

	private TextView tvHeaderCenter;
	private IjkVideoView videoView;
	private AndroidMediaController controller;
	private String title;
	private String url;
	private LiveRoomPromptView promptView;
	private LiveVideoInfo info;
	private Object obj;
	/**
	 * Bound to the looper of the thread that constructs the activity, so the delayed timeout
	 * messages run their prompt on that thread unless a callback removes them first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CONNECT_TIME_OUT:
				promptError(R.string.connect_server_out_time);
				break;
			case WHAT_BUFFERING_TIME_OUT:
				promptError(R.string.connect_server_out_time);
				break;
			}
		}
	};
	private RelativeLayout rlHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		// Order matters: setup() needs the views that init() looks up, and start() needs the path
		// and listeners that setup() sets.
		init();
		setup();
		start();
	}

	private void init() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		findViewById(R.id.tv_back).setOnClickListener(this);
		rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setText(title == null ? "" : title);
		App.Logger.e(TAG, "URL=" + url);
		videoView = (IjkVideoView) findViewById(R.id.videoview);
		videoView.requestFocus();
		promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
	}

	private void setup() {
		controller = new AndroidMediaController(this, false, false, false);
		controller.setCallback(controllerCallback);
		// Loads the ijkplayer native libraries before the video view creates a player that depends
		// on them.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		videoView.setMediaController(controller);
		videoView.setVideoPath(url);
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				promptView.hide();
				// Preparation arrived in time, so the pending 30 s connect timeout is cancelled
				// before it can show an error.
				handler.removeMessages(WHAT_CONNECT_TIME_OUT);
			}
		});
		videoView
				.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(IMediaPlayer mp) {
						App.Logger.e(TAG, "onCompletion");
					}
				});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Any error cancels both watchdogs, so a later timeout prompt cannot replace the
				// error prompt chosen below.
				handler.removeMessages(WHAT_CONNECT_TIME_OUT);
				handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
				App.Logger.e(TAG, "onError what = " + what + " extra = "
						+ extra);

				switch (what) {
				case -10000: // 播放的视频不存在或无效
					// Only this code uses a modal dialog whose OK closes the player; it shows
					// video_not_exist when the network is available and netwrok_interrupted
					// otherwise. A code not listed in this switch gets no prompt, only the log
					// line above.
					int msgRes = cn.ixvaren.android.utils.NetworkDetector
							.isNetworkAvailable(App.getAppContext()) ? R.string.video_not_exist
							: R.string.netwrok_interrupted;
					new PromptOk(PlayVideoActivity.this) {
						@Override
						protected void onOk() {
							finish();
						}
					}.show(R.string.prompt, msgRes);
					break;
				case 1:
					promptError(R.string.live_play_error);
					break;
				case 100:
					promptError(R.string.connect_server_failed);
					break;
				case -1010:
					promptError(R.string.live_play_error);
					break;
				case -1007:
					promptError(R.string.live_play_error);
					break;
				case -1004:
					promptError(R.string.connect_server_failed);
					break;
				case -110:
					promptError(R.string.connect_server_out_time);
					break;
				case 200:
					promptError(R.string.live_not_start);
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
				// Each stall shows the buffering prompt and allows 40000 ms for BUFFERING_END to
				// arrive and remove the timeout message.
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					promptView.showForBuffering();
					handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT,
							40000);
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

	private void start() {
		videoView.start();
		promptView.showForLoading();
		// The loading prompt is already showing, and 30000 ms are allowed before the connect
		// timeout error replaces it.
		handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000);
	}

	private void stop() {
		try {
			// Pending messages are removed first so the handler cannot show a prompt after
			// teardown; any exception from stopping playback is only logged.
			handler.removeMessages(WHAT_CONNECT_TIME_OUT);
			handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
			videoView.stopPlayback();
		} catch (Exception e) {
			App.Logger.e(TAG, "", e);
		}
	}

	private void promptError(int errorMsgRes) {
		promptView.showForError(errorMsgRes);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both the header back button and the error action button close the player.
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_error_operate_button:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes and restarts playback each time the activity returns to the foreground,
		// including right after onCreate has already called start().
		videoView.resume();
		videoView.start();
	}

	@Override
	protected void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Only show and hide are handled, keeping the header bar visible exactly while the media
	 * controller is shown; every other callback does nothing.
	 */
	private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {
		@Override
		public void onExpandOrCollapse(boolean isFullScreen) {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onPlay() {

		}

		@Override
		public void onProgressChanged(long progress) {
		}

		@Override
		public void onShowOrHideDanmaku(boolean hide) {

		}

		@Override
		public void onShowen() {
			rlHeader.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHidden() {
			rlHeader.setVisibility(View.GONE);
		}

		@Override
		public void onStartTrackingTouch() {

		}

		@Override
		public void onStopTrackingTouch(long toPosition) {

		}
	};

}
