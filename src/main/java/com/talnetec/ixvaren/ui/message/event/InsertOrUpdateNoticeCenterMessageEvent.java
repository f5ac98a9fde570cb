/*
 * Wraps one NoticeCenterMessage under the field name ncm. It is fixed at construction and read
 * back through getNcm.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.NoticeCenterMessage;

/**
 * 通知中心收到一条通知
 */
public class InsertOrUpdateNoticeCenterMessageEvent {
    private NoticeCenterMessage ncm;

    public InsertOrUpdateNoticeCenterMessageEvent(NoticeCenterMessage ncm) {
        this.ncm = ncm;
    }

    public NoticeCenterMessage getNcm() {
        return ncm;
    }
}
