/*
 * Base for file-transfer tasks that show a spinner dialog through ProgressTask and run the
 * abstract doExecute in the background. doInBackground stores either the result, a ZYException or
 * a BizFailure in fields and returns whether it succeeded. onPostExecute reads those fields after
 * the superclass has dismissed the dialog. It then calls onExecuteSucceeded or one of the error
 * hooks, each of which shows a toast by default. A cancel through the dialog skips all of these
 * hooks.
 */
package com.talnetec.ixvaren.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.ReflectUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

/**
 * Result is the type doExecute produces; the task's own result type is fixed at Boolean, which
 * only signals success.
 */
public abstract class FileTransferProgressTask<Result> extends
		ProgressTask<Void, Void, Boolean> {
	private static final String LOG_TAG = "FileTransferProgressTask";

	private Result mResult;
	private ZYException mException;
	private BizFailure mFailure;

	public FileTransferProgressTask(Context context, String progressMessage,
			int progressTitle) {
		// Passing 0 as progressTitle leaves the dialog untitled, because ProgressTask sets a title
		// only when the value is above 0.
		super(context, ProgressDialog.STYLE_SPINNER, progressMessage,
				progressTitle, true);
	}

	public FileTransferProgressTask(Context context, int progressMessageResId,
			int progressTitleResId) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessageResId,
				progressTitleResId, true);
	}

	public FileTransferProgressTask(Context context, String progressMessage,
			int progressTitle, boolean cancelable) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessage,
				progressTitle, cancelable);
	}

	public FileTransferProgressTask(Context context, int progressMessageResId,
			int progressTitleResId, boolean cancelable) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessageResId,
				progressTitleResId, cancelable);
	}

	/**
	 * Delegates with title 0, so the dialog has no title and stays cancelable.
	 */
	public FileTransferProgressTask(Context context, String progressMessage) {
		this(context, progressMessage, 0);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Called after super.onPreExecute has shown the dialog; the decor view and its message
		// view exist only once the dialog is shown.
		setProgressStyle();
	}

	// Restyles the dialog's message view, looked up through the internal R.id
	protected void setProgressStyle() {
		try {
			// com.android.internal.R is not public API, so any lookup failure lands in the catch
			// below and the dialog keeps its default look.
			Class<?> internalRClass = Class.forName("com.android.internal.R");
			Class<?> innerIdClass = ReflectUtil.getInnerClass(internalRClass,
					"id");
			if (innerIdClass != null) {
				View contentView = progressDialog.getWindow().getDecorView();
				// A missing field yields null, and unboxing it throws; the catch below handles
				// that too.
				int messageId = (Integer) ReflectUtil.getFieldValue(
						innerIdClass, "message");
				TextView messageTv = (TextView) contentView
						.findViewById(messageId);
				messageTv.setTextColor(Color.GRAY);
				// setTextSize(float) takes scaled pixels, so this is 20sp.
				messageTv.setTextSize(20);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Only ZYException and BizFailure are caught; any other exception escapes the background
		// step.
		try {
			mResult = doExecute();
			return true;
		} catch (ZYException e) {
			mException = e;
		} catch (BizFailure e) {
			mFailure = e;
		}
		// A false result means exactly one of mException or mFailure was set in this run.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean succeessed) {
		super.onPostExecute(succeessed);

		// mTaskCancelled is set by ProgressTask's cancel listener; the dialog is already dismissed
		// by super at this point.
		if (mTaskCancelled)
			return;

		if (succeessed) {
			onExecuteSucceeded(mResult);
		} else {
			// The specific exception types are tested before the generic branch so each gets its
			// own handler and toast.
			if (mException instanceof NetWorkNotAvailableException) {
				onNetworkNotAvailable();
			} else if (mException instanceof OperationTimeOutException) {
				onOperationTimeout();
			} else if (mException != null) {
				onExecuteException(mException);
			}

			if (mFailure != null) {
				onExecuteFailure(mFailure);
			}
		}
	}

	/**
	 * Runs on the background thread, so implementations must not touch views.
	 */
	protected abstract Result doExecute() throws ZYException, BizFailure;

	protected abstract void onExecuteSucceeded(Result result);

	/**
	 * Uses the application context so the toast does not depend on the dialog's context.
	 */
	protected void onNetworkNotAvailable() {
		Toast.makeText(App.getAppContext(), R.string.network_not_available,
				Toast.LENGTH_SHORT).show();
	}

	protected void onExecuteException(ZYException e) {
		Toast.makeText(App.getAppContext(), R.string.msg_file_transfer_exception,
				Toast.LENGTH_SHORT).show();
	}

	protected void onOperationTimeout() {
		Toast.makeText(App.getAppContext(), R.string.msg_opreation_timeout,
				Toast.LENGTH_SHORT).show();
	}

	protected void onExecuteFailure(BizFailure failure) {
		// Falls back to a fixed resource string when the failure carries no message.
		if (failure.getMessage() != null) {
			Toast.makeText(App.getAppContext(), failure.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(App.getAppContext(), R.string.msg_file_may_be_deleted,
					Toast.LENGTH_SHORT).show();
		}
	}
}
