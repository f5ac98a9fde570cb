/*
 * ZYException subtype with no message, optionally wrapping the underlying cause.
 */
package cn.ixvaren.exceptions;

/**
 * 网络不可用
 */
public class NetWorkNotAvailableException extends ZYException {

    public NetWorkNotAvailableException() {
        super();
    }

    public NetWorkNotAvailableException(Throwable cause) {
        super(cause);
    }
}
