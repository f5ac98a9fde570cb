/*
 * Turns a caller-supplied control into a press-and-hold voice recorder, with this view as a
 * translucent overlay that shows the recording state. setup() attaches a touch listener to the
 * control. A press checks microphone permission, shows a spinner and schedules the recorder to
 * start 500 ms later. A release before that start marks the press as too short; a release after it
 * stops or cancels the recording, depending on whether the finger ended above the control's top
 * edge. Recorder callbacks update the microphone level image and pass finished files to the
 * RecordVoiceViewCallback, and the host Activity must forward permission results through
 * onRequestPermissionsResult.
 */
package cn.ixvaren.android.view.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.permission.checker.MicPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.MicPermissionDialog;
import cn.ixvaren.android.utils.voice.record.ZYVoiceRecorder;

import java.io.File;

public class RecordVoiceView extends RelativeLayout {
	private Context context;

	private View recordController;
	/**
	 * Screen coordinates (x, y) of the controller's top-left corner, filled by
	 * getLocationOnScreen; only index 1, the top edge, is read to decide between cancel and send.
	 */
	private int[] recordControllerRange = new int[2];
	/**
	 * Set after the first touch measures the controller, so the location is taken once and reused
	 * for every later gesture.
	 */
	private boolean rangeHasInited = false;

	private ZYVoiceRecorder recorder;
	private RecordVoiceViewCallback callback;

	private MicPermissionChecker micPermissionChecker;
	private MicPermissionDialog micPermissionDialog;

	private ProgressBar pbPrepareRecord;
	/**
	 * 正在录音界面
	 */
	private LinearLayout llMikeView;
	private LinearLayout llCancelView;
	private ImageView ivMike;

	/** 不在语音录制时，用于标记用户是否因录制间隔太小而取消了录制 */
	private boolean cancelRecord;

	/**
	 * The delayed start scheduled on each press; it is kept so a new press can remove one that is
	 * still pending before posting its replacement.
	 */
	private Runnable pendingStart;

	public RecordVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Semi-transparent black (alpha 0x77) dims whatever lies under the overlay.
		setBackgroundColor(0x77000000);
		// Registering a click listener makes the overlay clickable, so it consumes touches instead
		// of letting them reach the views beneath it.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// 不让View之间相互干扰
		init();
	}

	private void init() {
		initView();

		// add recorder
		recorder = new ZYVoiceRecorder();
		recorder.setCallback(new ZYVoiceRecorder.ZYVoiceRecorderCallback() {
			@Override
			public void onUpdateMike(int currentMikeStatus) {
				// Level values from the recorder are mapped to one of seven image steps by
				// updateMikeImage.
				updateMikeImage(currentMikeStatus);
			}

			@Override
			public void onRemindLeftTime(int leftSecond) {
			}

			@Override
			public void onRecordFinished(int recordDuration, File recordFile) {
				// The overlay is hidden before the callback runs, so the callback finds it already
				// gone.
				RecordVoiceView.this.setVisibility(GONE);

				if (callback != null) {
					callback.onRecordFinshed(recordDuration, recordFile);
				}
			}

			@Override
			public void onRecordFailure() {
				Toast.makeText(context, R.string.msg_record_failure_and_open_record_permission, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void initView() {

		// 录制准备
		pbPrepareRecord = new ProgressBar(context);
		// 55 dp is converted to pixels for the current screen density and used as both the width
		// and height of the spinner.
		int dim = DensityUtil.dip2px(context, 55);
		LayoutParams layoutParams = new LayoutParams(dim, dim);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pbPrepareRecord.setLayoutParams(layoutParams);
		pbPrepareRecord.setVisibility(View.GONE);
		// Three children are stacked at the centre, and the touch handling keeps one shown at a
		// time: the spinner while preparing, the microphone while recording, and the cancel hint
		// while the finger is above the controller.
		addView(pbPrepareRecord);

		// 正在录制
		llMikeView = new LinearLayout(context);
		llMikeView.setGravity(Gravity.CENTER);
		llMikeView.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		llMikeView.setLayoutParams(layoutParams);
		llMikeView.setVisibility(View.GONE);
		// 添加值布局中
		ivMike = new ImageView(context);
		ivMike.setImageResource(R.drawable.mike_1);
		llMikeView.addView(ivMike);
		TextView tvMikeHint = new TextView(context);
		tvMikeHint.setTextColor(Color.WHITE);
		tvMikeHint.setGravity(Gravity.CENTER);
		tvMikeHint.setText(R.string.move_up_cancel_send);
		llMikeView.addView(tvMikeHint);
		addView(llMikeView);

		// 取消录制
		llCancelView = new LinearLayout(context);
		llCancelView.setGravity(Gravity.CENTER);
		llCancelView.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		llCancelView.setLayoutParams(layoutParams);
		llCancelView.setVisibility(View.GONE);

		ImageView ivCancel = new ImageView(context);
		ivCancel.setImageResource(R.drawable.cancel_record);
		llCancelView.addView(ivCancel);
		TextView tvCancelHint = new TextView(context);
		tvCancelHint.setTextColor(Color.WHITE);
		tvCancelHint.setGravity(Gravity.CENTER);
		tvCancelHint.setText(R.string.up_cancel_send);
		llCancelView.addView(tvCancelHint);
		addView(llCancelView);

	}

	/**
	 * Must be called with the press-to-talk control, or no touch ever reaches the recorder; every
	 * event is consumed by returning true.
	 */
	public void setup(final View recordController) {
		this.recordController = recordController;
		recordController.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 初始化录音取消自动管理的范围
				if (!rangeHasInited) {
					initRecordBtnRange();
				}

				// 判断录音操作类型
				switch (event.getAction()) {

				// 开始录音
				case MotionEvent.ACTION_DOWN:
					if (micPermissionChecker == null) {
						// The context is cast to Activity, so this view must live in an Activity;
						// the checker and dialog are created on the first press and then reused.
						micPermissionChecker = new MicPermissionChecker((Activity) context);
						if (micPermissionDialog == null) {
							micPermissionDialog = new MicPermissionDialog((Activity) context);
							micPermissionChecker.setCustomDialog(micPermissionDialog);
						}
					}
					boolean hasMicPermission = micPermissionChecker.check();
					if (!hasMicPermission) {
						// Without permission the press is consumed and nothing starts.
						return true;
					}
					if (!recorder.isRecording()) {
						// Reset on each new press so that a too-short earlier press does not block
						// this one.
						cancelRecord = false;

						if (callback != null) {
							callback.onPreRecord();
						}
						setVisibility(View.VISIBLE);

						pbPrepareRecord.setVisibility(View.VISIBLE);
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.GONE);

						// 处理录音时间过短的问题
						if (pendingStart != null) {
							// Removes a start left over from a previous press, so at most one
							// start is pending.
							RecordVoiceView.this.recordController.removeCallbacks(pendingStart);
						}
						pendingStart = new Runnable() {
							@Override
							public void run() {
								// True when the finger was lifted within the 500 ms delay, e.g. a
								// 300 ms tap: the release ran first and set the flag, so only a
								// toast is shown here.
								if (cancelRecord) {
									Toast.makeText(context, R.string.record_duration_too_sort, Toast.LENGTH_SHORT)
											.show();
								} else {
									recorder.startRecord();
									(new Handler()).post(new Runnable() {
										@Override
										public void run() {
											pbPrepareRecord.setVisibility(View.GONE);
											llMikeView.setVisibility(View.VISIBLE);
										}
									});

								}

							}
						};
						// With a 500 ms delay, a press shorter than that never starts the
						// recorder.
						RecordVoiceView.this.recordController.postDelayed(pendingStart, 500);

					}
					break;

				// 移动
				case MotionEvent.ACTION_MOVE:

					// Moves are ignored until the delayed start has begun recording.
					if (!recorder.isRecording())
						return true;

					// 根据触摸位置提醒用户是否要取消录音
					if (event.getRawY() < recordControllerRange[1]) {
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.VISIBLE);
					} else {
						llMikeView.setVisibility(View.VISIBLE);
						llCancelView.setVisibility(View.GONE);
					}
					break;

				// 取消操作
				case MotionEvent.ACTION_CANCEL:
				// 结束录音
				case MotionEvent.ACTION_UP:

					// ACTION_CANCEL falls through and is handled exactly like a release.
					if (callback != null) {
						callback.onPostRecord();
					}

					setVisibility(View.GONE);

					if (recorder.isRecording()) {

						// 根据触摸位置判断用户是否需要取消音频发送
						if (event.getRawY() < recordControllerRange[1]) {
							// Released above the controller's top edge, so the recording is
							// discarded.
							recorder.cancelRecord();
						} else {
							// Released on or below the top edge, so the recording is stopped.
							recorder.stopRecord();
						}

					} else {
						// Released before recording started: the flag makes the pending start show
						// the too-short toast instead of recording.
						if (!cancelRecord) {
							cancelRecord = true;
						}
					}
				}

				return true;
			}
		});
	}

	private void initRecordBtnRange() {
		recordController.getLocationOnScreen(recordControllerRange);
		rangeHasInited = true;
	}

	/**
	 * Maps the level by thresholds: below 200 gives mike_1, 200 to 799 mike_2, 800 to 3199 mike_3,
	 * 3200 to 6999 mike_4, 7000 to 13999 mike_5, 14000 to 19999 mike_6, and 20000 or more mike_7;
	 * e.g. 1000 shows mike_3, and negative values fall into the below-200 branch.
	 */
	private void updateMikeImage(int currentMikeStatus) {

		if (0 == currentMikeStatus) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if (currentMikeStatus < 200) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if (currentMikeStatus >= 200 && currentMikeStatus < 400) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if (currentMikeStatus >= 400 && currentMikeStatus < 800) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if (currentMikeStatus >= 800 && currentMikeStatus < 1600) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if (currentMikeStatus >= 1600 && currentMikeStatus < 3200) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if (currentMikeStatus >= 3200 && currentMikeStatus < 5000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if (currentMikeStatus >= 5000 && currentMikeStatus < 7000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if (currentMikeStatus >= 7000 && currentMikeStatus < 10000) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if (currentMikeStatus >= 10000 && currentMikeStatus < 14000) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if (currentMikeStatus >= 14000 && currentMikeStatus < 17000) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if (currentMikeStatus >= 17000 && currentMikeStatus < 20000) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if (currentMikeStatus >= 20000 && currentMikeStatus < 24000) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if (currentMikeStatus >= 24000 && currentMikeStatus < 28000) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if (currentMikeStatus >= 28000) {
			ivMike.setImageResource(R.drawable.mike_7);
		}

	}

	public void setCallback(RecordVoiceViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Forwards the host Activity's permission result to the checker; before the first press no
	 * checker exists and the result is dropped.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (micPermissionChecker != null) {
			micPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * onPreRecord runs on a press that passes the permission check while nothing is recording,
	 * onPostRecord on every release or cancel gesture, and onRecordFinshed when the recorder
	 * reports a finished file.
	 */
	public interface RecordVoiceViewCallback {
		void onPreRecord();

		void onPostRecord();

		void onRecordFinshed(int recordDuration, File recordFile);
	}
}
