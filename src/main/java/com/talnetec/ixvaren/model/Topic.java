/*
 * Holds a topic entry mapped by Gson. In topic pickers, category headers share this type with
 * isCategory true and only a name set, so display code must check isCategory before reading
 * weiboContent or makerName.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 话题。选择话题的列表中，分类也以 Topic 出现（isCategory 为 true，只有名称）
 */
public class Topic extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;

    @SerializedName("is_category")
    private boolean isCategory;

    // 话题下最新一条微博的内容
    @SerializedName("weibo_content")
    private String weiboContent;

    // 话题创建者
    @SerializedName("maker_name")
    private String makerName;

    public String getName() {
        return name;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public String getWeiboContent() {
        return weiboContent;
    }

    public String getMakerName() {
        return makerName;
    }
}
