/*
 * Gson model of a pushed reminder, with getters only.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 推送来的提醒（弹窗）：标题、内容、状态（1 成功 2 错误）、确认按钮文字和确认后打开的地址
 */
public class RemindMessage extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * title, content, status and relevancy have no SerializedName, so they are filled by field
     * name.
     */
    private String title;
    private String content;
    private int status;
    /**
     * Read from the key "confirm_button_title".
     */
    @SerializedName("confirm_button_title")
    private String confirmButtonTitle;
    private String relevancy;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public String getConfirmButtonTitle() {
        return confirmButtonTitle;
    }

    public String getRelevancy() {
        return relevancy;
    }
}
