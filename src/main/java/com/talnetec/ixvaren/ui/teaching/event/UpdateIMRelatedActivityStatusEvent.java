/*
 * Carries the new status of a push-related screen to EventBus subscribers, as an
 * IMRelatedActivityStatus value.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;

/**
 * 与推送有关的界面打开、回到前台、离开前台或关闭
 */
public class UpdateIMRelatedActivityStatusEvent {
    private IMRelatedActivityStatus status;

    public UpdateIMRelatedActivityStatusEvent(IMRelatedActivityStatus status) {
        this.status = status;
    }

    public IMRelatedActivityStatus getStatus() {
        return status;
    }
}
