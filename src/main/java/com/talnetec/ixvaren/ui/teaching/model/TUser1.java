/*
 * User model of the newer teaching interface, with an int id, a face image URL and a token, all
 * read-only once loaded.
 */
package com.talnetec.ixvaren.ui.teaching.model;

/**
 * 新版教学接口的用户；登录时带有教学平台的token
 */
public class TUser1 extends BaseTModel {
    private static final long serialVersionUID = 1L;

    /**
     * An int id, unlike the long id of TUser. PermissionDetector compares int ids of this kind.
     */
    private int id;
    private String name;
    private String face;
    private String token;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    public String getToken() {
        return token;
    }
}
