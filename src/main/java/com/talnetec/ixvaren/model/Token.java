/*
 * Holds an access token and its expires_in value as sent by the server, plus a separate json
 * string. Every field has a setter, so callers can fill or refresh the object by hand.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 应用服务器签发的 access token
 */
public class Token extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private long expiresIn;
    /**
     * Has no SerializedName, so Gson binds it only to a key literally named json. Otherwise it is
     * set through setJson.
     */
    private String json;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
