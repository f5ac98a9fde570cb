/*
 * Gson model of a followed user. getUserFace builds its avatar address the same way User does.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 关注的用户
 */
public class FollowedUser extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("uid")
    private int userId;
    @SerializedName("username")
    private String userName;
    @SerializedName("face")
    private String userFace;
    @SerializedName("sex")
    private int sex;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 头像地址；相对地址补上存储服务器地址
     */
    public String getUserFace() {
        // Builds a throwaway User from the three fields only to reuse its avatar address rule.
        return new User(userId, userName, userFace).getFace();
    }

    public int getSex() {
        return sex;
    }
}
