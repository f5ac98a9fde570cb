package com.talnetec.ixvaren.event;

/**
 * 切换到前台的事件
 */
public class OnAppBackToFrontEvent {
}
