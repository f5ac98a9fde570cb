package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 应用标签顶部的头条，点击打开 url
 */
public class Headline extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
