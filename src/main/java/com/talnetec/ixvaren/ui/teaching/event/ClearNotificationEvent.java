/*
 * Immutable pair of a notification type and a notification id, read through getType and getId by
 * the code that clears notifications.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.im.manager.MessageNotificationManager;

/**
 * 清除某类推送通知；id 为 0 时清除该类全部
 */
public class ClearNotificationEvent {
    private MessageNotificationManager.NotificationType type;
    private int id;

    public ClearNotificationEvent(MessageNotificationManager.NotificationType type, int id) {
        this.type = type;
        this.id = id;
    }

    public MessageNotificationManager.NotificationType getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
