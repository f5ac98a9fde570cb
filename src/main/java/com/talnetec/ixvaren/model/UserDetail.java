/*
 * Gson fills the user from the JSON key "user"; getUser returns null when that key is absent.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户详细信息（UserBiz.detail）：用户资料，含关注、粉丝、微博、收藏数和与当前用户的关注、黑名单关系
 */
public class UserDetail extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
