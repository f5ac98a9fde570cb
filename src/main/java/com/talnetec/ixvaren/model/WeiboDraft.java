/*
 * Holds an unsent post, repost or comment so the compose screen can save it and restore it later.
 * Only the draft id is fixed by the constructor, and every other input is stored through setters.
 * Setters keep the given references as they are, without copying or checking them.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.image.select.IImage;

import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * 未发出的微博（发布、转发或评论）：保存时的全部输入，可在发布界面恢复后再次发送
 */
public class WeiboDraft extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int id;
    private long ctime;
    private int action;
    private int targetOrgId;
    private String content;
    private boolean markSelected;
    // 被转发或评论的微博
    private Weibo weibo;
    private AttachVideo video;
    private ZYAudio audio;
    private ArrayList<IImage> addedImageList;
    private List<Organization> syncToOrgList;
    private ArrayList<CloudNode> addedCloudFile;

    /**
     * Only id is set here. Every object and list field stays null until its setter is called, so
     * readers must handle null.
     */
    public WeiboDraft(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getTargetOrgId() {
        return targetOrgId;
    }

    public void setTargetOrgId(int targetOrgId) {
        this.targetOrgId = targetOrgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isMarkSelected() {
        return markSelected;
    }

    public void setMarkSelected(boolean markSelected) {
        this.markSelected = markSelected;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
    }

    public AttachVideo getVideo() {
        return video;
    }

    public void setVideo(AttachVideo video) {
        this.video = video;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public ArrayList<IImage> getAddedImageList() {
        return addedImageList;
    }

    public void setAddedImageList(ArrayList<IImage> addedImageList) {
        this.addedImageList = addedImageList;
    }

    public List<Organization> getSyncToOrgList() {
        return syncToOrgList;
    }

    public void setSyncToOrgList(List<Organization> syncToOrgList) {
        this.syncToOrgList = syncToOrgList;
    }

    public ArrayList<CloudNode> getAddedCloudFile() {
        return addedCloudFile;
    }

    public void setAddedCloudFile(ArrayList<CloudNode> addedCloudFile) {
        this.addedCloudFile = addedCloudFile;
    }
}
