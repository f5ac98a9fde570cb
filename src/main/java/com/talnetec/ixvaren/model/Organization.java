/*
 * Gson model of an organization with read-mostly fields and a few setters. Equality and hash use
 * the id alone, so copies from different responses match in sets and lists. selected is a local UI
 * flag that is never serialized. getAdminIdList lazily replaces a missing list with an empty one.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织（群组）。两个组织的 id 相同即相等。
 * state：0 未加入，1 已加入，2 审批中。
 */
public class Organization extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("short_name")
    private String shortName;
    /**
     * The JSON key "logo" fills logUrl.
     */
    @SerializedName("logo")
    private String logUrl;
    @SerializedName("remark")
    private String remark;
    @SerializedName("state")
    private int state;
    @SerializedName("creator_id")
    private int creatorId;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("admin_ids")
    private List<Integer> adminIdList;
    /**
     * Sent as an int flag; isWeeCourse treats only 1 as true, so 0 or 2 both give false.
     */
    @SerializedName("is_wee_course")
    private int weeCourse;
    @SerializedName("member_count")
    private int memberCount;

    /**
     * transient keeps it out of Java serialization and out of Gson, which skips transient fields
     * by default, so the flag resets when the object is rebuilt.
     */
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getRemark() {
        return remark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    /**
     * 管理员的用户 id，从不为 null
     */
    public List<Integer> getAdminIdList() {
        if (adminIdList == null) {
            // The new list is kept in the field, so anything a caller adds to it stays on this
            // object.
            adminIdList = new ArrayList<Integer>();
        }
        return adminIdList;
    }

    public boolean isWeeCourse() {
        return weeCourse == 1;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared: two organizations with id 5 but different names are equal.
        return o instanceof Organization && ((Organization) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id, to stay consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        // Returns the name, which can be null if the JSON lacked it.
        return name;
    }
}
