/*
 * Two-button version of the prompt dialog: subclasses must implement onOk and may override
 * onCancel and onDismiss. The overloads fill in R.string.prompt as the title and R.string.ok and
 * R.string.cancel as the buttons. Each reaches the string version, which builds the dialog.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixvaren.R;

public abstract class PromptOkCancel {
	private Context mContext;
	private AlertDialog dialog;
	private boolean cancelable = true;

	public PromptOkCancel(Context context) {
		mContext = context;
	}

	public PromptOkCancel(Context context, boolean cancelable) {
		this.mContext = context;
		this.cancelable = cancelable;
	}

	public void show(String title, String message, int okId, int cancelId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle(title);
		dlg.setCancelable(cancelable);
		dlg.setMessage(message);
		dlg.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PromptOkCancel.this.onOk();
			}
		});

		// onCancel runs only for this button; closing with back calls onDismiss alone.
		dlg.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PromptOkCancel.this.onCancel();
			}
		});

		dialog = dlg.create();

		// Runs after any close, so a button press is followed by onDismiss too.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PromptOkCancel.this.onDismiss();
			}
		});

		// Skipped for a finishing or destroyed activity; the dialog object is still kept.
		if (this.mContext instanceof Activity) {
			if (!ActivityUtil.isActivityAvailable((Activity) this.mContext))
				return;
		}
		dialog.show();
	}

	public void show(int titleId, int messageId, int okId, int cancelId) {
		show(mContext.getString(titleId), mContext.getString(messageId), okId, cancelId);
	}

	public void show(int titleId, String message) {
		show(mContext.getString(titleId), message, R.string.ok, R.string.cancel);
	}

	public void show(int titleId, int messageId) {
		show(titleId, mContext.getString(messageId));
	}

	public void show(String message) {
		// For example, show("Saved") goes through show(R.string.prompt, "Saved") and then
		// show(title, "Saved", R.string.ok, R.string.cancel).
		show(R.string.prompt, message);
	}

	public void show(int messageId) {
		show(R.string.prompt, messageId);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	abstract protected void onOk();

	protected void onCancel() {
	}

	protected void onDismiss() {
	}
}
