/*
 * Pairs a relation with one of its messages. OneStepRelationMessageListActivity ignores the event
 * when the message is null or belongs to another relation; otherwise it adds that row or replaces
 * it.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.OneStepRelationMessage;

/**
 * 一步关联或其消息已新增或更新
 */
public class InsertOrUpdateOneStepRelationAndMessageEvent {
    private OneStepRelation relation;
    private OneStepRelationMessage message;

    public InsertOrUpdateOneStepRelationAndMessageEvent(OneStepRelation relation, OneStepRelationMessage message) {
        this.relation = relation;
        this.message = message;
    }

    public OneStepRelation getRelation() {
        return relation;
    }

    public OneStepRelationMessage getMessage() {
        return message;
    }
}
