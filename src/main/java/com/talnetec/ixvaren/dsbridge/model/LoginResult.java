package com.talnetec.ixvaren.dsbridge.model;

/**
 * 网页调用 login 时传入的登录参数；loginType 为 "mobileVerify" 时 password 是短信验证码
 */
public class LoginResult {
    private String loginType;
    private String username;
    private String password;

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
