/*
 * Serializable record of one local video, with a selection flag and an optional thumbnail path
 * that can be set after construction. The only logic is choosing which path to show as the
 * thumbnail.
 */
package com.talnetec.ixvaren.util.ui.video;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import java.io.Serializable;

/**
 * 本地的一个视频文件：路径、时长（毫秒）、名称，以及缩略图的路径（录制时保存）
 */
public class VideoInFolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String path;
    private long duration;
    private String name;
    private String thumbImagePath;
    private boolean selected;

    public VideoInFolder(long id, String path, long duration, String name) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbImagePath(String thumbImagePath) {
        this.thumbImagePath = thumbImagePath;
    }

    /**
     * 显示用的缩略图地址；没有缩略图时用视频文件本身
     */
    public String getThumbImagePathForDisplay() {
        // The file prefix from LoadImageUtil is prepended in both branches. A video without a
        // thumbnail therefore gives the prefix followed by the video path itself.
        return LoadImageUtil.PREFIX_FILE + (thumbImagePath != null ? thumbImagePath : path);
    }
}
