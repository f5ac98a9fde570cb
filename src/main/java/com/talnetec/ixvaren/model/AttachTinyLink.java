/*
 * Gson model with three exposed fields and no accessors, so its values are reachable only through
 * serialization.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 附加的小链接：标题、地址和缩略图
 */
public class AttachTinyLink extends TypeData {
    private static final long serialVersionUID = 1L;

    @Expose
    private String title;

    @Expose
    private String url;

    @Expose
    @SerializedName("thumb_url")
    private String thumbUrl;
}
