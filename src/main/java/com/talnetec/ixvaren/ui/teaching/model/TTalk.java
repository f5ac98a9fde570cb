/*
 * Discussion or question posted in a teacher's space, read from JSON. Its author is a TUser with a
 * numeric id, unlike the TUser1 used by course questions.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

/**
 * 教师空间中的讨论或提问
 */
public class TTalk extends BaseTModel {
    private static final long serialVersionUID = 1L;

    /**
     * Compared against the type field. Only this exact, case-sensitive string marks a question;
     * discussion or null does not.
     */
    public static final String TYPE_QUESTION = "question";

    private long id;
    private String title;
    private String content;
    private String type; // discussion/question
    private TUser user;
    @SerializedName("add_time")
    private long addTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public TUser getUser() {
        return user;
    }

    public long getAddTime() {
        return addTime;
    }
}
