/*
 * Answer model read through Gson, with JSON names mapped by SerializedName. Replies can be swapped
 * through setReplies. Equality and hashing use the id alone.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提问的回答及其回复；相等只比较id
 */
public class TAnswer extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;
    @SerializedName("answer_text")
    private String answerText;
    @SerializedName("user")
    private TUser1 answerUser;
    @SerializedName("add_time")
    private long addTime;
    private List<TReply> replies;

    public String getId() {
        return id;
    }

    public String getAnswerText() {
        return answerText;
    }

    public TUser1 getAnswerUser() {
        return answerUser;
    }

    public long getAddTime() {
        return addTime;
    }

    public List<TReply> getReplies() {
        return replies;
    }

    public void setReplies(List<TReply> replies) {
        this.replies = replies;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // An answer with a null id equals nothing, not even itself. Two answers with id "a" are
        // equal even when their text or replies differ.
        return o instanceof TAnswer && id != null && id.equals(((TAnswer) o).id);
    }
}
