package com.talnetec.ixvaren.ui.message.event;

/**
 * 当前用户的资料已修改（缓存的用户已更新），显示它的界面据此刷新
 */
public class OnCurrentUserModifiedEvent {
}
