/*
 * Abstract base for app content items that carry attached pictures and files, filled from JSON.
 * Subclasses supply the id and the summary shown when sharing.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中的一条内容（如供应、需求）：带附件图片和文件，可分享到私信或组织
 */
public abstract class AppBaseModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so when the JSON has no such key the getter returns an empty list
     * rather than null.
     */
    @Expose
    @SerializedName("attach_pics")
    private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();

    @Expose
    @SerializedName("attach_files")
    private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();

    public abstract int getId();

    /**
     * 分享时显示的摘要
     */
    public abstract String getSummary();

    public ArrayList<AttachPic> getAttachPics() {
        return attachPics;
    }

    public List<AttachFile> getAttachFiles() {
        return attachFiles;
    }
}
