/*
 * Carries the added TSpace to EventBus subscribers; gettSpace returns the object given to the
 * constructor.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TSpace;

/**
 * 添加了一个空间（如关注了教师）
 */
public class AddSpaceEvent {
    private TSpace tSpace;

    public AddSpaceEvent(TSpace tSpace) {
        this.tSpace = tSpace;
    }

    public TSpace gettSpace() {
        return tSpace;
    }
}
