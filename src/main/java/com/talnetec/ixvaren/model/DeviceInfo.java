/*
 * Plain holder set once through the constructor, with no getters.
 */
package com.talnetec.ixvaren.model;

/**
 * 交给网页的设备信息：屏幕宽高（dp）与设备标识
 */
public class DeviceInfo {
    private int width;
    private int height;
    private String deviceId;

    public DeviceInfo(int width, int height, String deviceId) {
        this.width = width;
        this.height = height;
        this.deviceId = deviceId;
    }
}
