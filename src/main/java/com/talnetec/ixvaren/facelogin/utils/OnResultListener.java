/*
 * Callback pair: onResult gets the typed result on success, and onError gets a FaceError.
 */
package com.talnetec.ixvaren.facelogin.utils;

import com.talnetec.ixvaren.facelogin.exception.FaceError;

/**
 * 人脸服务请求的结果回调
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceError error);
}
