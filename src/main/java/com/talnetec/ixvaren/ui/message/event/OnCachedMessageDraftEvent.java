package com.talnetec.ixvaren.ui.message.event;

/**
 * 某个消息组的草稿已保存
 */
public class OnCachedMessageDraftEvent {
}
