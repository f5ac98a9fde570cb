/*
 * Pairs a Serving account with one ServingMessage, both fixed at construction. The class has only
 * getters, so a sender builds a new event for each update.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;

/**
 * 服务号或服务号消息已新增或更新
 */
public class InsertOrUpdateServingAndServingMessageEvent {
    private Serving serving;
    private ServingMessage servingMessage;

    public InsertOrUpdateServingAndServingMessageEvent(Serving serving, ServingMessage servingMessage) {
        this.serving = serving;
        this.servingMessage = servingMessage;
    }

    public Serving getServing() {
        return serving;
    }

    public ServingMessage getServingMessage() {
        return servingMessage;
    }
}
