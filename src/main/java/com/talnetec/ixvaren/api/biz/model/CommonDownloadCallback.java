/*
 * Shows a progress dialog for a download and moves every download callback onto the main thread.
 * Each public onX callback packs its DownloadRequestForm into a Message for a main-looper Handler,
 * and handleMessage then calls the matching protected handleOnX hook, which subclasses override.
 * Cancelling the dialog cancels the inherited okHttpCall and sets hasCanceled. After that the
 * handler drops success, failure and progress messages and logs an error instead. The pre-download
 * message is not filtered.
 */
package com.talnetec.ixvaren.api.biz.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.io.File;

public class CommonDownloadCallback extends IDownloadCallback {

	/**
	 * Values for msg.what; each onX callback sets one, and the switch in handleMessage picks the
	 * hook by it.
	 */
	protected static final int WHAT_ON_PRE = 1;
	protected static final int WHAT_ON_SUCCESS = 2;
	protected static final int WHAT_ON_FAILURE = 3;
	protected static final int WHAT_ON_PROGRESS = 4;

	protected Context context;
	protected ProgressDialog pd;
	protected boolean cancelable;
	/**
	 * Set only by the dialog's cancel listener and never reset, so one cancel silences this
	 * instance for good.
	 */
	protected boolean hasCanceled;

	protected Handler handler;

	public CommonDownloadCallback(Context context) {
		this(context, false);
	}

	/**
	 * cancelable only decides whether the user can cancel the dialog; cancelling is the only path
	 * that sets hasCanceled.
	 */
	public CommonDownloadCallback(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
		init();
	}

	/**
	 * Runs from the constructor; an override that skips super leaves pd and handler null, and
	 * every onX callback would then fail on handler.obtainMessage.
	 */
	protected void init() {
		pd = new ProgressDialog(this.context, 0);
		pd.setCancelable(cancelable);

		pd.setMessage(this.context.getString(R.string.file_downloading));
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// okHttpCall is inherited and may still be null if the request has not started, in
				// which case only the flag is set.
				if (okHttpCall != null) {
					okHttpCall.cancel();
				}
				hasCanceled = true;
			}
		});

		// Deliver download callbacks on the main thread
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The cast holds because every onX method stores its DownloadRequestForm in
				// msg.obj.
				DownloadRequestForm requestForm = (DownloadRequestForm) msg.obj;
				switch (msg.what) {
				case WHAT_ON_PRE:
					handleOnPreDownload(requestForm.getDownloadUrl(),
							requestForm.getDestFile());
					break;
				case WHAT_ON_SUCCESS:
					// Returning here has the same effect as break, since nothing follows the
					// switch.
					if (hasCanceled) {
						App.Logger.e("DOWNLOAD_CALLBACK",
								"Download call has been canceled!");
						return;
					}

					handleOnDownloadSuccess(requestForm.getDownloadUrl(),
							requestForm.getDestFile());
					break;
				case WHAT_ON_FAILURE:
					if (hasCanceled) {
						App.Logger.e("DOWNLOAD_CALLBACK",
								"Download call has been canceled!");
						return;
					}

					handleOnDownloadFailure(requestForm.getDownloadUrl(),
							requestForm.getDestFile(),
							requestForm.getDownloadFailureException());
					break;
				case WHAT_ON_PROGRESS:
					if (hasCanceled) {
						App.Logger.e("DOWNLOAD_CALLBACK",
								"Download call has been canceled!");
						return;
					}

					handleOnProgress(requestForm.getCurrentDownloadSize(),
							requestForm.getTotalSize());

					break;
				}
			};
		};
	}

	@Override
	public void onPreDownload(DownloadRequestForm requestForm) {
		// obtainMessage takes a Message from the pool with its target already set to this handler.
		Message msg = handler.obtainMessage();
		msg.obj = requestForm;
		msg.what = WHAT_ON_PRE;
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadSuccess(DownloadRequestForm requestForm) {
		Message msg = handler.obtainMessage();
		msg.obj = requestForm;
		msg.what = WHAT_ON_SUCCESS;
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadFailure(DownloadRequestForm requestForm) {
		Message msg = handler.obtainMessage();
		msg.obj = requestForm;
		msg.what = WHAT_ON_FAILURE;
		handler.sendMessage(msg);
	}

	@Override
	public void onProgress(DownloadRequestForm requestForm) {
		Message msg = handler.obtainMessage();
		msg.obj = requestForm;
		msg.what = WHAT_ON_PROGRESS;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the main thread because handleMessage does, so showing the dialog here is allowed.
	 */
	protected void handleOnPreDownload(String downloadUrl, File destFile) {
		pd.show();
	}

	protected void handleOnDownloadSuccess(String downloadUrl, File destFile) {
		// Repeats the handler's cancel check so a subclass calling this directly after a cancel
		// still skips the dismiss and the message.
		if (hasCanceled)
			return;

		// The null and isShowing checks let this run even if the dialog was never shown or was
		// already dismissed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		App.Logger.t(context, R.string.file_download_success);
	}

	protected void handleOnDownloadFailure(String downloadUrl, File destFile,
			Exception exception) {
		// No cancel check here; handleMessage already drops failure messages once hasCanceled is
		// set.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		App.Logger.t(context, R.string.file_download_failure);
	}

	/**
	 * Empty by default, so progress is ignored unless a subclass overrides it; the values come
	 * from getCurrentDownloadSize and getTotalSize.
	 */
	protected void handleOnProgress(long downloadedBytes, long totalBytes) {

	}
}
