/*
 * Carries one flag, fixed in the constructor and read through isSucceed, telling subscribers how
 * gesture-password setup ended.
 */
package com.talnetec.ixvaren.ui.my.wallet.event;

/**
 * 手势密码设置结束：succeed 为 true 时已设置成功，false 时用户放弃
 */
public class InitGesturePasswordEvent {

    private boolean succeed;

    public InitGesturePasswordEvent(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }
}
