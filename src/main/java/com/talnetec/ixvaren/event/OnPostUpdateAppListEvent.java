package com.talnetec.ixvaren.event;

/**
 * 应用列表已从服务器更新
 */
public class OnPostUpdateAppListEvent {
}
