/*
 * Models one organization structure node. Gson fills name, jid, is_org and type from server JSON,
 * and selection state and the member list are set locally or read from user_list. Callers read
 * each node's children and members by passing its jid back to the server.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 组织结构中的一个节点（学院、部门、班级、组织……），用 jid 向服务器取它的下级和成员
 */
public class Struct extends BaseModel {
    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
    @Expose
    private String jid;
    @Expose
    @SerializedName("is_org")
    private boolean isOrg;
    /** 查找类别，即 ContactsSearchCategory 的 key */
    @Expose
    private String type;

    /**
     * These two fields have no Expose annotation. When Gson is configured to handle only exposed
     * fields, both this selection flag and userList are skipped.
     */
    private boolean selected;
    @SerializedName("user_list")
    private List<StructUser> userList;

    public Struct() {
    }

    public Struct(String name, String jid, boolean isOrg) {
        this.name = name;
        this.jid = jid;
        this.isOrg = isOrg;
    }

    public String getName() {
        return name;
    }

    public String getJid() {
        return jid;
    }

    public boolean isOrg() {
        return isOrg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<StructUser> getUserList() {
        return userList;
    }

    public void setUserList(List<StructUser> userList) {
        this.userList = userList;
    }
}
