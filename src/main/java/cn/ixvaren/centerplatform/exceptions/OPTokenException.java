/*
 * Thrown when no auth info is cached or the server rejects the token.
 */
package cn.ixvaren.centerplatform.exceptions;

/**
 * 无效的token异常：OP服务器不再认可当前的access token
 */
public class OPTokenException extends OPException {

    public OPTokenException(String message) {
        super(message);
    }
}
