/*
 * Gson model of one live stream. Both fields are read-only values taken from the JSON.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 直播间的一路流（摄像头或屏幕）
 */
public class LiveStream extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("live_status")
    private int liveStatus;// 1 未开始，2 暂停，3 直播中，4 已结束
    @SerializedName("sampling_source")
    private String samplingSource;// camera 或 screen

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getSamplingSource() {
        return samplingSource;
    }
}
