/*
 * Checked base exception offering the four common Exception constructors;
 * NetWorkNotAvailableException and OperationTimeOutException extend it.
 */
package cn.ixvaren.exceptions;

/**
 * 程序异常：网络、解析、存储等非业务原因导致的操作失败
 */
public class ZYException extends Exception {

    public ZYException() {
        super();
    }

    public ZYException(String message) {
        super(message);
    }

    public ZYException(Throwable cause) {
        super(cause);
    }

    public ZYException(String message, Throwable cause) {
        super(message, cause);
    }
}
