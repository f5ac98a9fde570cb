package cn.ixvaren.exceptions;

/**
 * 业务失败：服务器正常应答，但应答码不是成功码，message 为应显示给用户的提示
 */
public class BizFailure extends Exception {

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
