/*
 * Gson model wrapping one page of app comments.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页评论，按 id 从新到旧
 */
public class AppCommentInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so when the JSON lacks "comments" the getter does not return null.
     */
    @SerializedName("comments")
    private List<AppComment> comments = new ArrayList<AppComment>();

    public List<AppComment> getComments() {
        return comments;
    }
}
