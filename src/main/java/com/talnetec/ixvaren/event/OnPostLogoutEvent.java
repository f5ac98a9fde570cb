/*
 * Event object for a logout request. The no-argument constructor leaves msg null, and getMsg
 * returns it unchanged.
 */
package com.talnetec.ixvaren.event;

/**
 * 需要退出登录（凭证失效、修改密码、页面要求退出等），msg 为给用户的提示，可为 null
 */
public class OnPostLogoutEvent {

    private String msg;

    public OnPostLogoutEvent() {
    }

    public OnPostLogoutEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
