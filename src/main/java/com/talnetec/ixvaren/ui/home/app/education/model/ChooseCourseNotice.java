/*
 * Gson target for a notice detail, with created_time bound to createdTime. Only the title, the
 * creation time and the content have getters, and the creation time stays the server's text, not
 * parsed here.
 */
package com.talnetec.ixvaren.ui.home.app.education.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

/**
 * 选修课通知（选课条款）：content 为 html
 */
public class ChooseCourseNotice extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    @SerializedName("created_time")
    private String createdTime;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getContent() {
        return content;
    }
}
