/*
 * Binds the generic card to meeting materials; it adds no fields.
 */
package com.talnetec.ixvaren.model;

/**
 * 会议消息中的一张卡片
 */
public class MeetingMessageCard extends ServingMessageCard<MeetingMessageMaterial> {
    private static final long serialVersionUID = 1L;
}
