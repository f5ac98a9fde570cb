package com.talnetec.ixvaren.im.event;

/**
 * 教学页的空间已载入，可以开始管理教学消息的推送
 */
public class OnStartManageTeachingMqttEvent {
}
