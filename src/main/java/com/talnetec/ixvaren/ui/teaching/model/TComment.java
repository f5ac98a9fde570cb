/*
 * Comment model whose add_time JSON field maps to addTime. It has getters only, with none for id,
 * and keeps default identity equality, so two copies of one comment are never equal.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课件的评论
 */
public class TComment extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    private TUser1 user;
    @SerializedName("add_time")
    private long addTime;

    public String getContent() {
        return content;
    }

    public TUser1 getUser() {
        return user;
    }

    public long getAddTime() {
        return addTime;
    }
}
