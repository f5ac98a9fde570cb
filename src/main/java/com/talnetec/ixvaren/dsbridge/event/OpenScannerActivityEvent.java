package com.talnetec.ixvaren.dsbridge.event;

/**
 * 网页要求打开扫码界面
 */
public class OpenScannerActivityEvent {
}
