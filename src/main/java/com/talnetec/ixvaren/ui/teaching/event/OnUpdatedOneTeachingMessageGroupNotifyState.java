package com.talnetec.ixvaren.ui.teaching.event;

/**
 * 某个课程的新消息提醒开关改变了
 */
public class OnUpdatedOneTeachingMessageGroupNotifyState {
}
