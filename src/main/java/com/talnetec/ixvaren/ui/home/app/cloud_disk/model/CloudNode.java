/*
 * Gson-filled cloud disk node. The url, download key and preview url can be set later through
 * setters, while id, name, ctime and the folder flag come only from the response. isDir checks the
 * integer flag, so any value other than 1, including a missing field read as 0, counts as a file.
 * Equality and hashing use the id alone.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

/**
 * 云盘中的一个文件或文件夹结点（is_dir 为 1 时是文件夹）。分享或发送时先取得下载密钥（downloadkey），url 为由密钥组成的下载地址。
 */
public class CloudNode extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String url;
    private String downloadkey;
    private long ctime;
    @SerializedName("is_dir")
    private int dir;
    @SerializedName("preview_url")
    private String previewUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadkey() {
        return downloadkey;
    }

    public void setDownloadkey(String downloadkey) {
        this.downloadkey = downloadkey;
    }

    public long getCtime() {
        return ctime;
    }

    public boolean isDir() {
        return dir == 1;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * 同一id的结点为同一文件
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CloudNode && ((CloudNode) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
