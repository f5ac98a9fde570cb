/*
 * Checked exception for failed OP server requests, carrying a message and optionally the
 * underlying cause.
 */
package cn.ixvaren.centerplatform.exceptions;

/**
 * OP服务器异常：网络、解析等原因导致的请求失败
 */
public class OPException extends Exception {

    public OPException(String message) {
        super(message);
    }

    public OPException(String message, Throwable cause) {
        super(message, cause);
    }
}
