/*
 * Token holder filled by Gson, which maps the JSON key access_token onto accessToken; Serializable
 * so it can travel in an Intent extra.
 */
package cn.ixvaren.centerplatform.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * OP授权信息：用授权码换得的access token
 */
public class OPAuthInfo implements Serializable {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
