/*
 * Gson model of one freshman join request: the organization, the sender, the send time and the
 * sender's mobile number. It has getters only, and getSenderFace builds the avatar address the
 * same way User does.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 新生验证请求：新生申请加入组织，由组织管理员同意或拒绝（SysNotice 也有这些字段）
 */
public class FreshmanNotice extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("org_id")
    private int orgId;
    @SerializedName("org_name")
    private String orgName;
    @SerializedName("sender_id")
    private int senderId;
    @SerializedName("sender_face")
    private String senderFace;
    @SerializedName("sender_name")
    private String senderName;
    /**
     * Send time as a long, in whatever unit the server sends.
     */
    @SerializedName("send_time")
    private long sendTime;
    @SerializedName("mobile")
    private String mobile;

    public int getId() {
        return id;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderFace() {
        // Wraps the sender's fields in a temporary User only to reuse its avatar address logic.
        return new User(senderId, senderName, senderFace).getFace();
    }

    public String getSenderName() {
        return senderName;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getMobile() {
        return mobile;
    }
}
