/*
 * Card post built by hand from a JSONObject rather than by Gson.
 */
package com.talnetec.ixvaren.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片微博（首页卡片动态）的内容：标题、时间、正文
 */
public class CardWeibo extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private long time;
    private String content;

    /**
     * getString and getLong throw JSONException when a key is missing, so a card is never built
     * with fields left unset.
     */
    public CardWeibo(JSONObject json) throws JSONException {
        title = json.getString("title");
        time = json.getLong("time");
        content = json.getString("content");
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
