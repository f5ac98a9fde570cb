/*
 * Gson model of one notice with getters only. getFrom turns a missing source into an empty string.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 通知中心的一条通知：来源（应用名）、图标、标题、时间和一张卡片
 */
public class NoticeCenterMessage extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String from;
    private String logo;
    private long ctime;
    /**
     * The JSON key "card" fills leftCard.
     */
    @SerializedName("card")
    private NoticeMessageLeftCard leftCard;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        // A null source comes back as "", so callers can use it as text without a null check.
        return from == null ? "" : from;
    }

    public String getLogo() {
        return logo;
    }

    public long getCtime() {
        return ctime;
    }

    public NoticeMessageLeftCard getLeftCard() {
        return leftCard;
    }
}
