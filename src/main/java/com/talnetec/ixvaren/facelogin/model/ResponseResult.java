/*
 * Holder whose getter returns the stored raw response text.
 */
package com.talnetec.ixvaren.facelogin.model;

/**
 * 人脸服务的应答，jsonRes 为应答的原文
 */
public class ResponseResult {

    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }
}
