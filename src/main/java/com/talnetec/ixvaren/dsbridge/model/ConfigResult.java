/*
 * Read-only holder of the page's config values, with no setters. The snake_case field names match
 * the keys OpenAuthBiz.checkSign sends, from org_id to type.
 */
package com.talnetec.ixvaren.dsbridge.model;

/**
 * 网页调用 config 时传入的校验参数
 */
public class ConfigResult {
    private int org_id;
    private String client_id;
    private String noncestr;
    private String timestamp;
    private String url;
    private String signature;
    private String type;

    public int getOrg_id() {
        return org_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getSignature() {
        return signature;
    }

    public String getType() {
        return type;
    }
}
