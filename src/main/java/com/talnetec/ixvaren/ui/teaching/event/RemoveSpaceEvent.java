/*
 * Carries the removed TSpace and is the counterpart of AddSpaceEvent; gettSpace reads it back.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TSpace;

/**
 * 移除了一个空间（如退出课程、取消关注教师）
 */
public class RemoveSpaceEvent {
    private TSpace tSpace;

    public RemoveSpaceEvent(TSpace tSpace) {
        this.tSpace = tSpace;
    }

    public TSpace gettSpace() {
        return tSpace;
    }
}
