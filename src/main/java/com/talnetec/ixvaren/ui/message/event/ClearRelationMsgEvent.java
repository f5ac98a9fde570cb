/*
 * Carries the OneStepRelation whose history was cleared. OneStepRelationMessageListActivity
 * receives it and empties its shown message list.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.OneStepRelation;

/**
 * 一步关联的聊天记录已清空
 */
public class ClearRelationMsgEvent {
    private OneStepRelation relation;

    public ClearRelationMsgEvent(OneStepRelation relation) {
        this.relation = relation;
    }

    public OneStepRelation getRelation() {
        return relation;
    }
}
