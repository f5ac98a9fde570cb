/*
 * ZYException subtype without a message; the cause constructor keeps the underlying error.
 */
package cn.ixvaren.exceptions;

/**
 * 操作超时
 */
public class OperationTimeOutException extends ZYException {

    public OperationTimeOutException() {
        super();
    }

    public OperationTimeOutException(Throwable cause) {
        super(cause);
    }
}
