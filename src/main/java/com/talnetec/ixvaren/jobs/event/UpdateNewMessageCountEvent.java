package com.talnetec.ixvaren.jobs.event;

/**
 * 新消息数目有变化，各处的提示需要刷新
 */
public class UpdateNewMessageCountEvent {
}
