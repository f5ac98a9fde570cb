/*
 * Gson model of one comment on an app item: who wrote it, the text, the creation time and the type
 * of item commented on. It has getters only, so its values come from deserialization.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 对应用中一条内容（如供应、需求）的评论或回复
 */
public class AppComment extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    /** 评论者 */
    @SerializedName("uid")
    private int uId;
    /**
     * Author's display name and avatar as sent by the server, returned without change.
     */
    @SerializedName("uname")
    private String uname;
    @SerializedName("uface")
    private String uface;
    @SerializedName("comment")
    private String comment;
    /**
     * Creation time as a long, in whatever unit the server sends.
     */
    @SerializedName("ctime")
    private long ctime;
    /** 所评论内容的类型 */
    @SerializedName("type")
    private int type;

    public int getId() {
        return id;
    }

    public int getUId() {
        return uId;
    }

    public String getUname() {
        return uname;
    }

    public String getUface() {
        return uface;
    }

    public String getComment() {
        return comment;
    }

    public long getCtime() {
        return ctime;
    }

    public int getType() {
        return type;
    }
}
