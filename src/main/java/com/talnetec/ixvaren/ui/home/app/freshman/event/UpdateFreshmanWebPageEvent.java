package com.talnetec.ixvaren.ui.home.app.freshman.event;

/**
 * 环节界面关闭了，报到流程的网页需要刷新
 */
public class UpdateFreshmanWebPageEvent {
}
