/*
 * Subclass with no members of its own, so it behaves exactly like FollowedUser.
 */
package com.talnetec.ixvaren.model;

/**
 * 粉丝（关注了某用户的用户），字段同 FollowedUser
 */
public class FollowerUser extends FollowedUser {
    private static final long serialVersionUID = 1L;
}
