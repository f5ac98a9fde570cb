/*
 * Immutable pair of the token and the user, set once in the constructor.
 */
package com.talnetec.ixvaren.model;

/**
 * 登录得到的认证信息：应用的 access token 与登录用户
 */
public class Auth extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String token;
    private User user;

    public Auth(String token, User user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
