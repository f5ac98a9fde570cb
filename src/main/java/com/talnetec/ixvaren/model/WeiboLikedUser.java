/*
 * Holds a user who liked a post, mapped by Gson. uid and face are read from keys with the same
 * names, and the user name comes from uname.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 赞了某条微博的用户
 */
public class WeiboLikedUser extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int uid;

    @SerializedName("uname")
    private String userName;

    private String face;

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getFace() {
        return face;
    }
}
