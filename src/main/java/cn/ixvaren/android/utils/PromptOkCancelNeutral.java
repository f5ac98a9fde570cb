/*
 * Builds and shows a three-button AlertDialog whose positive, negative and neutral buttons call
 * the abstract onOk, onCancel and onNeutral that a subclass supplies, plus an optional onDismiss
 * hook. The overloads that take resource ids look up the title and message through the context and
 * pass them to the String overload, which does all the building. Each show call builds a new
 * dialog and stores it, replacing the previous one, and isShowing reports on that stored dialog.
 * When the context is an Activity, the dialog is shown only if ActivityUtil.isActivityAvailable
 * accepts it.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class PromptOkCancelNeutral {
	private Context mContext;
	private AlertDialog dialog;
	/**
	 * Defaults to true, so dialogs from the one-argument constructor can be cancelled with the
	 * back key.
	 */
	private boolean cancelable = true;

	public PromptOkCancelNeutral(Context context) {
		mContext = context;
	}

	public PromptOkCancelNeutral(Context context, boolean cancelable) {
		this.mContext = context;
		this.cancelable = cancelable;
	}

	public void show(String title, String message, int strId1, int strId2, int neu) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle(title);
		dlg.setCancelable(cancelable);
		dlg.setMessage(message);
		dlg.setPositiveButton(strId1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PromptOkCancelNeutral.this.onOk();
			}
		});

		dlg.setNegativeButton(strId2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PromptOkCancelNeutral.this.onCancel();
			}
		});

		dlg.setNeutralButton(neu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PromptOkCancelNeutral.this.onNeutral();
			}
		});

		// The dismiss listener is set on the built dialog. Button clicks dismiss the dialog too,
		// so onDismiss also runs after onOk, onCancel or onNeutral.
		dialog = dlg.create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PromptOkCancelNeutral.this.onDismiss();
			}
		});

		// The dialog is already created and stored at this point, so when the Activity check
		// fails, isShowing returns false rather than reporting on an older dialog.
		if (this.mContext instanceof Activity) {
			if (!ActivityUtil.isActivityAvailable((Activity) this.mContext))
				return;
		}
		dialog.show();
	}

	public void show(int titleId, int messageId, int strId1, int strId2, int stringId3) {
		String title = mContext.getString(titleId);
		String message = mContext.getString(messageId);
		show(title, message, strId1, strId2, stringId3);
	}

	public void show(int titleId, String message, int strId1, int strId2, int neu) {
		String title = mContext.getString(titleId);
		show(title, message, strId1, strId2, neu);
	}

	public boolean isShowing() {
		// The null check covers calls made before the first show.
		return dialog != null && dialog.isShowing();
	}

	abstract protected void onOk();

	abstract protected void onNeutral();

	abstract protected void onCancel();

	protected void onDismiss() {
	}
}
