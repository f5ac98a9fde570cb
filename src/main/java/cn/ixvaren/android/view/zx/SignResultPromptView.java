/*
 * Shows a dimmed full-screen prompt with the result of a meeting sign-in, either success or
 * failure, and plays a scale animation on the matching icon. The show methods set the background
 * colour, the icon visibility and the result text. The action button then hides the prompt and
 * either reports to the OnMeetingSignListener or, when no listener is set, finishes the hosting
 * Activity. The listener branch tells success from failure only by whether the success icon is
 * visible, so it reflects the last show call. The view starts hidden.
 */
package cn.ixvaren.android.view.zx;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;

public class SignResultPromptView extends LinearLayout {
	/**
	 * Every instance gets this fixed id, so a host can look the prompt up with findViewById.
	 */
	public static final int ID = R.id.meeting_sign_result_prompt_view_id;

	private static final int SUCCESS_BG_COLOR = 0xffe54a4f;
	private static final int FAILURE_BG_COLOR = 0xff62b0d9;

	private Context context;

	private View content;
	private TextView tvPromptInfo;
	private TextView tvResult;
	private TextView tvAction;
	private ImageView ivSuccess;
	private ImageView ivFailure;

	private PropertyValuesHolder scaleX;
	private PropertyValuesHolder scaleY;

	public SignResultPromptView(Context context) {
		this(context, null);
	}

	public SignResultPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x44000000);
		this.setId(ID);
		init();
		setVisibility(GONE);
	}

	private void init() {
		// Inflated with no parent, then added below at match-parent size so it fills this layout.
		content = View.inflate(context, R.layout.sign_result_prompt_view_content, null);
		ivSuccess = (ImageView) content.findViewById(R.id.iv_sign_result_success);
		ivFailure = (ImageView) content.findViewById(R.id.iv_sign_result_failure);
		tvPromptInfo = (TextView) content.findViewById(R.id.tv_prompt_info);
		tvResult = (TextView) content.findViewById(R.id.tv_result);
		tvAction = (TextView) content.findViewById(R.id.tv_action);

		tvAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
				if (onMeetingSignListener != null) {
					if (ivSuccess.getVisibility() == View.VISIBLE) {
						onMeetingSignListener.onSignSuccess();
					} else {
						// The reason sent is whatever text the last showFailure call set.
						onMeetingSignListener.onSignFailure(tvResult.getText().toString());
					}
				} else {
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(content, params);

		// 初始化加载动画
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			initAnim();
		}
	}

	private void initAnim() {
		// The icon starts at 40% of its size, overshoots to 120% and settles at full size.
		scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1.2f, 1f);
		scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.2f, 1f);
	}

	private void playIconAnim(View icon) {
		// The same holders are reused for each play, which runs for 700 ms.
		ObjectAnimator.ofPropertyValuesHolder(icon, scaleX, scaleY).setDuration(700).start();
	}

	public void showSuccess() {
		setVisibility(View.VISIBLE);
		content.setBackgroundColor(SUCCESS_BG_COLOR);
		ivSuccess.setVisibility(VISIBLE);
		ivFailure.setVisibility(GONE);
		tvPromptInfo.setVisibility(GONE);
		tvResult.setText(R.string.meeting_sign_success);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			playIconAnim(ivSuccess);
		}
	}

	public void showFailure(String reason) {
		setVisibility(View.VISIBLE);
		content.setBackgroundColor(FAILURE_BG_COLOR);
		ivSuccess.setVisibility(GONE);
		ivFailure.setVisibility(VISIBLE);
		tvResult.setText(reason);
		tvPromptInfo.setVisibility(GONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			playIconAnim(ivFailure);
		}
	}

	public void showFailure() {
		// Passes null, so no reason text is shown.
		showFailure(null);
	}

	public void hide() {
		setVisibility(GONE);
	}

	private OnMeetingSignListener onMeetingSignListener;

	public void setOnMeetingSignListener(OnMeetingSignListener onMeetingSignListener) {
		this.onMeetingSignListener = onMeetingSignListener;
	}

	public interface OnMeetingSignListener {
		void onSignSuccess();

		void onSignFailure(String reason);
	}
}
