/*
 * An eagerly built singleton. reg ignores the file, faceId and userName and calls listener.onError
 * synchronously on the caller's thread with a fixed FaceError, so onResult is never invoked.
 */
package com.talnetec.ixvaren.facelogin.biz;

import com.talnetec.ixvaren.facelogin.exception.FaceError;
import com.talnetec.ixvaren.facelogin.model.RegResult;
import com.talnetec.ixvaren.facelogin.utils.OnResultListener;

import java.io.File;

/**
 * 百度人脸服务的客户端。人脸服务在百度 SDK 的授权之后，本机的授权总被拒绝（FaceSDKManager），
 * 所以这里不访问人脸服务，注册请求都以错误结束。
 */
public class APIService {

    private static final APIService INSTANCE = new APIService();

    public static APIService getInstance() {
        return INSTANCE;
    }

    /**
     * 以 faceId 和用户名注册人脸图片 file
     */
    public void reg(OnResultListener<RegResult> listener, File file, String faceId, String userName) {
        listener.onError(new FaceError(110, "人脸识别未授权", null));
    }
}
