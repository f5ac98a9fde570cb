/*
 * Holds a system notice mapped by Gson on top of the fields inherited from FreshmanNotice. It adds
 * a relation type, a related value, a receiver id, a title and a body, all read-only.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 系统通知：关注、加群申请、群邀请、校内应用通知等，rel_type 见 NoticeItem.REL_TYPE_*。
 * 发送者和组织的字段同 FreshmanNotice。
 */
public class SysNotice extends FreshmanNotice {
    private static final long serialVersionUID = 1L;

    @SerializedName("rel_type")
    private int relType;
    @SerializedName("relevancy")
    private String relevancy;
    @SerializedName("incepter_id")
    private int incepterId;
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;

    public int getRelType() {
        return relType;
    }

    public String getRelevancy() {
        return relevancy;
    }

    public int getIncepterId() {
        return incepterId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
