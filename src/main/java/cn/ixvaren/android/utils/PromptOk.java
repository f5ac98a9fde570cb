/*
 * Shows a single-button alert dialog and reports the button click and the dismissal to the
 * overridable onOk and onDismiss. The overloads resolve resource ids to strings and default the
 * button to R.string.ok. Each then reaches the string version, which builds and shows the dialog.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixvaren.R;

public class PromptOk {
	private Context mContext;
	private AlertDialog dialog;
	private boolean cancelable = true;

	public PromptOk(Context context) {
		mContext = context;
	}

	public PromptOk(Context context, boolean cancelable) {
		this.mContext = context;
		this.cancelable = cancelable;
	}

	public void show(String title, String message, String okText) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle(title);
		dlg.setCancelable(cancelable);
		dlg.setMessage(message);
		dlg.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PromptOk.this.onOk();
			}
		});

		// dialog is kept even when showing is skipped below, in which case isShowing stays false.
		dialog = dlg.create();

		// Fires on every close: after onOk when the button is pressed, and on its own when the
		// dialog is cancelled with back while cancelable.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PromptOk.this.onDismiss();
			}
		});

		// A finishing or destroyed activity cannot host the dialog, so it is not shown; other
		// contexts skip this check.
		if (this.mContext instanceof Activity) {
			if (!ActivityUtil.isActivityAvailable((Activity) this.mContext))
				return;
		}
		dialog.show();
	}

	public void show(int titleId, String message, int okId) {
		show(mContext.getString(titleId), message, mContext.getString(okId));
	}

	public void show(int titleId, int messageId, int okId) {
		show(titleId, mContext.getString(messageId), okId);
	}

	public void show(int titleId, String message) {
		show(titleId, message, R.string.ok);
	}

	public void show(int titleId, int messageId) {
		show(titleId, mContext.getString(messageId), R.string.ok);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	protected void onOk() {
	}

	protected void onDismiss() {
	}
}
