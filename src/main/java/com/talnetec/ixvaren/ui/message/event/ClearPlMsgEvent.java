/*
 * Carries the PLMessage group whose chat history was cleared. The group is set once at
 * construction and has no setter.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.PLMessage;

/**
 * 私信组的聊天记录已清空
 */
public class ClearPlMsgEvent {
    private PLMessage plGroup;

    public ClearPlMsgEvent(PLMessage plGroup) {
        this.plGroup = plGroup;
    }

    public PLMessage getPlGroup() {
        return plGroup;
    }
}
