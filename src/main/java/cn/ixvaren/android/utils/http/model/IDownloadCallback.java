package cn.ixvaren.android.utils.http.model;

import okhttp3.Call;

/**
 * Callbacks of HttpUtil's downloads, called on the downloading thread. okHttpCall is the running
 * call, so a callback can cancel it.
 */
public abstract class IDownloadCallback {
    protected Call okHttpCall;

    public void setOkHttpCall(Call okHttpCall) {
        this.okHttpCall = okHttpCall;
    }

    public abstract void onPreDownload(DownloadRequestForm form);

    public abstract void onProgress(DownloadRequestForm form);

    public abstract void onDownloadSuccess(DownloadRequestForm form);

    public abstract void onDownloadFailure(DownloadRequestForm form);
}
