/*
 * Carries the tag of a paused check that has now passed; the interceptor acts on it only when the
 * tag matches the checker it is waiting on.
 */
package com.talnetec.ixvaren.ui.intercept.event;

import com.talnetec.ixvaren.ui.intercept.IntoMainActivityInterceptor;

/**
 * 进入主界面前的一项检查（暂停等待用户操作的）已通过
 */
public class OnOneCheckCompletedEvent {

    private IntoMainActivityInterceptor.CheckerTag checkerTag;

    public OnOneCheckCompletedEvent(IntoMainActivityInterceptor.CheckerTag checkerTag) {
        this.checkerTag = checkerTag;
    }

    public IntoMainActivityInterceptor.CheckerTag getCheckerTag() {
        return checkerTag;
    }
}
