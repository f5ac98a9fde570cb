/*
 * Reply to an answer, read-only after JSON loading. The JSON key user fills replyUser, while the
 * separate user_id key fills userId.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 对回答的回复；相等只比较id
 */
public class TReply extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;
    @SerializedName("user_id")
    private String userId; // 回复者id
    @SerializedName("user")
    private TUser1 replyUser;
    @SerializedName("reply_text")
    private String replyText;
    @SerializedName("add_time")
    private long addTime;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public TUser1 getReplyUser() {
        return replyUser;
    }

    public String getReplyText() {
        return replyText;
    }

    public long getAddTime() {
        return addTime;
    }

    @Override
    public int hashCode() {
        // Uses only the id, as equals does, so equal replies share a hash; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A reply whose id is null equals no object, itself included. Otherwise any TReply with
        // the same id string matches.
        return o instanceof TReply && id != null && id.equals(((TReply) o).id);
    }
}
