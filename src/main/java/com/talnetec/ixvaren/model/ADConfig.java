/*
 * Gson-filled model for a launch ad's id and image address, with getters only, so its values come
 * only from deserialization.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 启动广告的配置：广告 id 与图片地址（以 json 缓存在 AppLocalCache 中）
 */
public class ADConfig extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("img_url")
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
