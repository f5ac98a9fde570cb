/*
 * Fixes the card background by always passing true to the inherited getCardBgRes.
 */
package com.talnetec.ixvaren.model;

/**
 * 通知中心消息的卡片：与轻应用卡片相同，总是以收到的（左侧）样式显示
 */
public class NoticeMessageLeftCard extends LightAppCard {
    private static final long serialVersionUID = 1L;

    public int getCardBgRes() {
        return getCardBgRes(true);
    }
}
