/*
 * Runs step one of setting or changing the gesture password. The user draws a pattern, and any
 * pattern of four or more cells is handed as a string to LockSetupStep2Fragment for confirmation.
 * The intent extra "action" picks the header text and the cancel prompt. The step-two fragment is
 * added over the pattern container, and backToStep1 removes it again when confirmation fails.
 * Leaving by the header button or the back key asks for confirmation before finishing.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.my.wallet.event.InitGesturePasswordEvent;
import com.talnetec.ixvaren.widget.LockPatternView;
import com.talnetec.ixvaren.widget.LockPatternView.Cell;
import com.talnetec.ixvaren.widget.LockPatternView.DisplayMode;
import com.talnetec.ixvaren.widget.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockSetupActivity extends BaseHeaderActivity implements OnPatternListener {
	public static final int ACTION_SET = 11;
	public static final int ACTION_MODIFY = 12;

	/**
	 * The container that the step-two fragment is added into and removed from.
	 */
	private static final int FRAGMENT_CONTAINER_ID = R.id.fl_container;

	private LockPatternView lockPatternView;

	private TextView tvPrompt;

	private Animation shakXAnim;

	private int action;
	private int nextAction;

	private ArrayList<Cell> choosePattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		// Defaults to ACTION_SET when absent; any other value gets the modify texts.
		action = getIntent().getIntExtra("action", ACTION_SET);
		nextAction = getIntent().getIntExtra("next_action", 1);
		setHeaderCenterTextRes(action == ACTION_SET ? R.string.set_gesture_pwd : R.string.modify_gesture_pwd);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		shakXAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x1);
		choosePattern = null;
		lockPatternView.clearPattern();
		lockPatternView.enableInput();
	}

	private final int WHAT_CLEAR_PATTERN = 1;

	/**
	 * Clears the pattern after a delay, so the wrong state stays visible for a moment first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_CLEAR_PATTERN) {
				lockPatternView.clearPattern();
			}
		};
	};

	private LockSetupStep2Fragment step2Fragment;

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// Fewer than four cells is rejected: the prompt turns red and shakes, and the pattern is
		// cleared 700 ms later through the handler.
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			tvPrompt.setText(R.string.gesture_too_sort);
			tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
			tvPrompt.startAnimation(shakXAnim);
			handler.sendEmptyMessageDelayed(WHAT_CLEAR_PATTERN, 700);
		} else {
			// choosePattern is set only so toStep2 can turn it into a string, and it is cleared
			// right after; each accepted pattern therefore opens a new step-two fragment.
			if (choosePattern == null) {
				choosePattern = new ArrayList<>(pattern);
				toStep2();
				lockPatternView.clearPattern();
				choosePattern = null;
			}
		}
	}

	private void toStep2() {
		step2Fragment = new LockSetupStep2Fragment();
		Bundle args = new Bundle();
		args.putString("lock_setup_choosed_pattern",
				LockPatternView.patternToString(choosePattern));
		step2Fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.right_to_left_1, R.anim.left_to_right_1, R.anim.right_to_left_1,
				R.anim.left_to_right_1);
		ft.add(FRAGMENT_CONTAINER_ID, step2Fragment);
		ft.commit();
	}

	/**
	 * Removes the fragment most recently created by toStep2, so it works only after toStep2 has
	 * run.
	 */
	public void backToStep1() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.right_to_left_1, R.anim.left_to_right_1, R.anim.right_to_left_1,
				R.anim.left_to_right_1);
		ft.remove(step2Fragment);
		ft.commit();
	}

	@Override
	protected void onClickHeaderLeft() {
		// The false event is posted before the confirm dialog, so it goes out whether or not the
		// user then confirms.
		EventBus.getDefault().post(new InitGesturePasswordEvent(false));
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Both exits finish only when OK is pressed in the dialog; dismissing it keeps the user on
	 * this screen.
	 */
	private void back() {
		final int promptMessageRes = action == ACTION_SET ? R.string.confirm_cancel_set_gesture_pwd
				: R.string.confirm_cancel_modify_gesture_pwd;

		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				LockSetupActivity.this.finish();
			}
		}.show(R.string.prompt, promptMessageRes);
	}
}
