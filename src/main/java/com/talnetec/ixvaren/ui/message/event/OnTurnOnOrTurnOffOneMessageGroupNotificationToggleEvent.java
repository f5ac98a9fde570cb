package com.talnetec.ixvaren.ui.message.event;

/**
 * 某个消息组的新消息提醒开关已改变
 */
public class OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent {
}
