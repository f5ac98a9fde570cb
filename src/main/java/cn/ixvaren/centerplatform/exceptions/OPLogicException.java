/*
 * Thrown by OPHttpResponse.getData for any non-success, non-token wrapper code.
 */
package cn.ixvaren.centerplatform.exceptions;

/**
 * 业务逻辑异常：OP服务器返回了失败的业务码
 */
public class OPLogicException extends OPException {

    public OPLogicException(String message) {
        super(message);
    }
}
