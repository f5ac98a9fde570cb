/*
 * Plain holder filled by three setters. Each stores one value: the raw JSON text, the token string
 * or the expiresIn number.
 */
package com.talnetec.ixvaren.facelogin.model;

/**
 * 人脸服务的 access token（AccessTokenParser 解析）
 */
public class AccessToken {

    private String json;
    private String accessToken;
    private int expiresIn;

    public void setJson(String json) {
        this.json = json;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
