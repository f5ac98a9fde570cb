/*
 * Event holding the account text given at construction, returned unchanged by getAccount.
 */
package com.talnetec.ixvaren.event;

/**
 * 找回并重设了密码，account 为该账号，登录界面据此填上账号
 */
public class OnPostModifyPasswordEvent {

    private String account;

    public OnPostModifyPasswordEvent(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
