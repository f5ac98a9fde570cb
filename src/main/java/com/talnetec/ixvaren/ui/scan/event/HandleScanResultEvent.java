/*
 * Event that pairs the actionId the scanner was opened with and the scanned text. Each subscriber
 * can compare actionId with its own and ignore results meant for others.
 */
package com.talnetec.ixvaren.ui.scan.event;

/**
 * 带 actionId 打开的扫码界面扫到了码：交给发起扫码的界面（按 actionId 认领）
 */
public class HandleScanResultEvent {
    private String actionId;
    private String scanResult;

    public HandleScanResultEvent(String actionId, String scanResult) {
        this.actionId = actionId;
        this.scanResult = scanResult;
    }

    public String getActionId() {
        return actionId;
    }

    public String getScanResult() {
        return scanResult;
    }
}
