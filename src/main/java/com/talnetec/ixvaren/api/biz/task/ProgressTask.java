/*
 * Wraps HackyAsyncTask with a ProgressDialog that is built in the constructor, shown in
 * onPreExecute and dismissed in onPostExecute. Cancelling the dialog cancels the task with
 * interruption, sets mTaskCancelled for subclasses to check, and calls the onTaskCancelled hook.
 */
package com.talnetec.ixvaren.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixvaren.android.task.HackyAsyncTask;

public abstract class ProgressTask<Params, Progress, Result> extends
		HackyAsyncTask<Params, Integer, Result> {
	// 是否取消任务
	protected boolean mTaskCancelled = false;
	// 是否可以取消
	protected boolean cancelable = true;
	// 上下文
	protected Context context;

	protected ProgressDialog progressDialog;
	protected String progressMessage;
	protected int progressTitle;

	public ProgressTask(Context context, int progressStyle,
			String progressMessage, int progressTitle, boolean cancelable) {
		this.context = context;
		this.progressMessage = progressMessage;
		this.progressTitle = progressTitle;
		this.cancelable = cancelable;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(this.cancelable);
		progressDialog.setProgressStyle(progressStyle);
		progressDialog.setMessage(progressMessage);
		// Values of 0 or less mean no title; FileTransferProgressTask relies on this when it
		// passes 0.
		if (progressTitle > 0) {
			progressDialog.setTitle(progressTitle);
		}
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The task is cancelled before the flag is set and the hook runs; subclasses read
				// mTaskCancelled in onPostExecute to skip their result handling.
				ProgressTask.this.cancel(true);
				mTaskCancelled = true;
				onTaskCancelled();
			}
		});
	}

	public ProgressTask(Context context, int progressStyle,
			int progressMessageResId, int progressTitleResId, boolean cancelable) {
		// The message resource is resolved once, at construction, so it follows the context's
		// configuration at that moment.
		this(context, progressStyle, context.getString(progressMessageResId),
				progressTitleResId, cancelable);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The dialog may already be gone after a user cancel, hence the isShowing check.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (mTaskCancelled) {

		}
	}

	/**
	 * Empty hook that runs from the dialog's cancel listener.
	 */
	protected void onTaskCancelled() {

	}
}
