package com.talnetec.ixvaren.dsbridge.event;

/**
 * 网页要求关闭承载它的界面
 */
public class CloseWebDSBridgeActivityEvent {
}
