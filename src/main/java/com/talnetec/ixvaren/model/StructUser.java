/*
 * Wraps the user record of one member listed under an organization structure node.
 */
package com.talnetec.ixvaren.model;

/**
 * 组织结构节点下的一个成员
 */
public class StructUser extends BaseModel {
    private static final long serialVersionUID = 1L;

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
