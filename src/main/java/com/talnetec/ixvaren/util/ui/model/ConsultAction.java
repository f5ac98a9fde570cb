/*
 * Json from a web page that says how to open an online consultation, filled by Gson through the
 * serialized names; id and name map by field name. There are only getters, so values come from
 * parsing alone.
 */
package com.talnetec.ixvaren.util.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * 网页中"在线咨询"传给客户端的动作：open_type 为 1 时按 consult_type 打开私信（message）或
 * 一步关系（one_step_relation），为 0 时在当前网页中打开 web_url
 */
public class ConsultAction {
    /**
     * A missing open_type stays at 0, which means opening web_url.
     */
    @SerializedName("open_type")
    private int openType;
    @SerializedName("consult_type")
    private String consultType;
    private String id;
    private String name;
    @SerializedName("web_url")
    private String webUrl;

    public int getOpenType() {
        return openType;
    }

    public String getConsultType() {
        return consultType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
