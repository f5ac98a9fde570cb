/*
 * Confirms the gesture pattern from step one and saves it. The first pattern arrives as a string
 * in the fragment arguments, read in onActivityCreated, and each new drawing is turned into a
 * string the same way and compared. A match encodes the pattern with Des3Util and sends it through
 * WalletBiz with the user's current gesture value. It then updates the cached user, posts an
 * InitGesturePasswordEvent and finishes the host. A mismatch returns to step one after a short
 * delay.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WalletBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.fragment.BaseFilterFragment;
import com.talnetec.ixvaren.ui.my.wallet.event.InitGesturePasswordEvent;
import com.talnetec.ixvaren.util.Des3Util;
import com.talnetec.ixvaren.widget.LockPatternView;
import com.talnetec.ixvaren.widget.LockPatternView.Cell;
import com.talnetec.ixvaren.widget.LockPatternView.DisplayMode;
import com.talnetec.ixvaren.widget.LockPatternView.OnPatternListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置手势密码第二步：再次绘制图案确认并提交
 */
public class LockSetupStep2Fragment extends BaseFilterFragment implements OnPatternListener {

	private LockPatternView lockPatternView;

	private TextView tvPrompt;

	private String choosePatternStr;
	private Animation shakXAnim;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The key must match the one LockSetupActivity.toStep2 writes.
		choosePatternStr = getArguments().getString("lock_setup_choosed_pattern");
		init();
	}

	private void init() {
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		shakXAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x1);
	}

	private final int WHAT_CLEAR_PATTERN = 1;
	private final int WHAT_CLOSE = 2;

	/**
	 * The WHAT_CLOSE path casts the host to LockSetupActivity, so this fragment works only inside
	 * that activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CLEAR_PATTERN:
				lockPatternView.clearPattern();
				break;
			case WHAT_CLOSE:
				lockPatternView.clearPattern();
				((LockSetupActivity) getActivity()).backToStep1();
				break;
			default:
				break;
			}
		};
	};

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
		// A pattern that is too short keeps the user on step two and is cleared after 1000 ms.
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			tvPrompt.setText(R.string.gesture_too_sort);
			tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
			tvPrompt.startAnimation(shakXAnim);
			handler.sendEmptyMessageDelayed(WHAT_CLEAR_PATTERN, 1000);
		} else {
			// The comparison uses the same patternToString form, so equal cell sequences give
			// equal strings.
			if (choosePatternStr.equals(LockPatternView.patternToString(pattern))) {// 图案相同
				commitGesturePwd();
			} else {
				tvPrompt.setText(R.string.pwd_different_please_input_again);
				tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
				tvPrompt.startAnimation(shakXAnim);
				lockPatternView.setDisplayMode(DisplayMode.Wrong);
				// The 700 ms delay lets the user see the wrong state before the fragment is
				// removed.
				handler.sendEmptyMessageDelayed(WHAT_CLOSE, 700);
			}
		}
	}

	private void commitGesturePwd() {
		// Uses the host's loading view while doExecute runs off the UI thread.
		new BizDataAsyncTask<String>(((BaseActivity) getActivity()).getSimpleLoadingView()) {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// Encoded once, and the same value is both sent and returned for local storage, so
				// the server and the cache hold identical strings.
				String desPwd = Des3Util.encode(choosePatternStr);//先加密
				// The first argument is the gesture value the user holds before this change.
				WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), desPwd);
				return desPwd;
			}

			@Override
			protected void onExecuteSucceeded(String gestureDesPwd) {
				//更新本地用户
				User user = App.getCurrentUser();
				user.setGesturePwd(gestureDesPwd);
				// The local copy is updated only after the server call succeeds.
				App.updateCacheUser(user);
				//发送刚刚设置密码event，用来刷新
				EventBus.getDefault().post(new InitGesturePasswordEvent(true));
				// Finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		}.execute();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_lock_setup_step_2;
	}
}
