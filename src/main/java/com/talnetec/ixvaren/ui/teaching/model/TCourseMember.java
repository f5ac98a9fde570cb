/*
 * Course member model holding only the member's TUser, read through getUser.
 */
package com.talnetec.ixvaren.ui.teaching.model;

/**
 * 课程成员
 */
public class TCourseMember extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private TUser user;

    public TUser getUser() {
        return user;
    }
}
