/*
 * Base for one step run by the interceptor, which calls check in order and stops at the first
 * false. A checker that returns false must later post OnOneCheckCompletedEvent with its own tag,
 * or the flow stays paused.
 */
package com.talnetec.ixvaren.ui.intercept.checker;

import android.content.Context;

import com.talnetec.ixvaren.ui.intercept.IntoMainActivityInterceptor;

/**
 * 进入主界面前的一项检查。check 返回 false 表示尚未通过，要等用户完成后发出
 * OnOneCheckCompletedEvent（带上本项的 tag）。
 */
public abstract class BaseChecker {

    protected Context context;
    /**
     * Compared by the interceptor against the tag of each completion event.
     */
    private IntoMainActivityInterceptor.CheckerTag tag;

    public BaseChecker(Context context, IntoMainActivityInterceptor.CheckerTag tag) {
        this.context = context;
        this.tag = tag;
    }

    public IntoMainActivityInterceptor.CheckerTag getTag() {
        return tag;
    }

    /**
     * @return true 已通过，false 等待用户操作
     */
    public abstract boolean check();
}
