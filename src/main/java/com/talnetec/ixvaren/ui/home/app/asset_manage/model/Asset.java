/*
 * Gson maps the server's asset record onto these fields, and @SerializedName binds the snake_case
 * keys. The class offers getters only. The two attachment lists are created empty on first access
 * when the response left them out, so callers never get null from them. Identity rests on the id
 * alone: two records with the same id are equal even if their other fields differ, so a reloaded
 * asset matches its earlier copy in lists and sets.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 一项资产，以序列号（sn）登记。remark 是资产名称，服务期的起止时间以秒计。同一 id 为同一资产。
 */
public class Asset extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int id;
    private String sn;
    private String model;
    private String remark;
    @SerializedName("alias_remark")
    private String aliasRemark;
    private String dept;
    private String integrator;
    private String area;
    private String building;
    private String location;
    @SerializedName("service_begin_time")
    private long serviceBeginTime;
    @SerializedName("service_end_time")
    private long serviceEndTime;
    @SerializedName("attach_pics")
    private List<AttachPic> attachPicList;
    @SerializedName("attach_videos")
    private List<AttachVideo> attachVideos;

    public int getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getModel() {
        return model;
    }

    public String getRemark() {
        return remark;
    }

    public String getAliasRemark() {
        return aliasRemark;
    }

    public String getDept() {
        return dept;
    }

    public String getIntegrator() {
        return integrator;
    }

    public String getArea() {
        return area;
    }

    public String getBuilding() {
        return building;
    }

    public String getLocation() {
        return location;
    }

    public long getServiceBeginTime() {
        return serviceBeginTime;
    }

    public long getServiceEndTime() {
        return serviceEndTime;
    }

    /**
     * The empty list is stored in the field, so later calls return the same instance and any
     * additions stay on this asset.
     */
    public List<AttachPic> getAttachPicList() {
        if (attachPicList == null) {
            attachPicList = new ArrayList<AttachPic>();
        }
        return attachPicList;
    }

    public List<AttachVideo> getAttachVideos() {
        if (attachVideos == null) {
            attachVideos = new ArrayList<AttachVideo>();
        }
        return attachVideos;
    }

    /**
     * Only the id is compared. A record without an id reads as 0, so two such records compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Asset && ((Asset) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
