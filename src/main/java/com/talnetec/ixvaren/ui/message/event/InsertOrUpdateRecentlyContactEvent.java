package com.talnetec.ixvaren.ui.message.event;

/**
 * 最近联系人已更新
 */
public class InsertOrUpdateRecentlyContactEvent {
}
