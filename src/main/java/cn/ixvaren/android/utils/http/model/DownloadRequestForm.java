/*
 * The URL and target file are fixed at construction. The size counters and the failure start as 0
 * and null and change only through their setters.
 */
package cn.ixvaren.android.utils.http.model;

import java.io.File;

/**
 * One download: where from, where to, and its progress or failure as HttpUtil reports them.
 */
public class DownloadRequestForm {
    private String downloadUrl;
    private File destFile;
    /**
     * Stays 0 until set, so a progress ratio built from it has to guard against dividing by zero.
     */
    private long totalSize;
    private long currentDownloadSize;
    /**
     * Null unless a failure has been recorded through the setter.
     */
    private Exception downloadFailureException;

    public DownloadRequestForm(String downloadUrl, File destFile) {
        this.downloadUrl = downloadUrl;
        this.destFile = destFile;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public File getDestFile() {
        return destFile;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentDownloadSize() {
        return currentDownloadSize;
    }

    public void setCurrentDownloadSize(long currentDownloadSize) {
        this.currentDownloadSize = currentDownloadSize;
    }

    public Exception getDownloadFailureException() {
        return downloadFailureException;
    }

    public void setDownloadFailureException(Exception downloadFailureException) {
        this.downloadFailureException = downloadFailureException;
    }
}
