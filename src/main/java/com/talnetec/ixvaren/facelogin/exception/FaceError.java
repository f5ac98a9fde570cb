/*
 * Checked exception that keeps a numeric error code beside the message and cause passed to
 * Exception.
 */
package com.talnetec.ixvaren.facelogin.exception;

/**
 * 人脸服务的错误：错误码和说明
 */
public class FaceError extends Exception {

    private int errorCode;

    public FaceError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
