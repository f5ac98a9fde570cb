/*
 * Gson model of an attached audio file: its attachment id, file name and address, with a type
 * field fixed to "audio". getUrl turns a relative address into a full one.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;

/**
 * 附加的音频文件（不是录制的语音），以文件的方式打开
 */
public class AttachAudio extends TypeData {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("attach_id")
    private String id;

    @Expose
    @SerializedName("file_name")
    private String name;

    @Expose
    private String url;

    /**
     * Defaults to "audio" and is exposed, so it is written out with the other fields.
     */
    @Expose
    private String type = "audio";

    public String getName() {
        return name;
    }

    /**
     * 相对地址前加上上传文件的根地址
     */
    public String getUrl() {
        // Example: the address "a/b.mp3" is not a full URL, so SERVER_STORAGE_UPLOAD_URL +
        // "a/b.mp3" is returned; a full URL comes back unchanged.
        if (StringUtil.isUrl(url)) {
            return url;
        } else {
            return AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
        }
    }
}
