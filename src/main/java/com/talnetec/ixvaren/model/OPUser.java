/*
 * Gson model with the platform user's id and name.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 开放平台上的用户（UserBiz.getOPUserInfo），用来打开其平台资料页
 */
public class OPUser extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
