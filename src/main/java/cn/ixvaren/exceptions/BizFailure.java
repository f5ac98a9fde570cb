/*
 * Unchecked failure with a message for the user and an optional result code; getCode is null when
 * the object is built with the message-only constructor.
 */
package cn.ixvaren.exceptions;

/**
 * 业务失败：服务器正常应答，但应答码不是成功码，message 为应显示给用户的提示。
 * 不必声明（UserBiz.accessToken 只声明 ZYException），调用者按需捕获。
 */
public class BizFailure extends RuntimeException {

    private String code;

    public BizFailure(String message) {
        super(message);
    }

    public BizFailure(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
