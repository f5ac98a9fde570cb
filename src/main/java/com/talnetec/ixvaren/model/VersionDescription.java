/*
 * Gson fills the five fields from the snake_case JSON keys named by their SerializedName
 * annotations, and the getters give them back unchanged through IVersionDescription.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.version.IVersionDescription;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器给出的最新版本描述（version.php 的 json）
 */
public class VersionDescription implements IVersionDescription {
    /**
     * Pinned because IVersionDescription extends Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A key missing from the JSON leaves an int field at 0 and a String field null.
     */
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("support_min_version")
    private int supportMinVersion;
    @SerializedName("update_message")
    private String updateMessage;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("browser_download_url")
    private String browserDownloadUrl;

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public int getSupportMinVersion() {
        return supportMinVersion;
    }

    @Override
    public String getUpdateMessage() {
        return updateMessage;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getBrowserDownloadUrl() {
        return browserDownloadUrl;
    }
}
