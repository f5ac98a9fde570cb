package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.FollowedUser;
import com.talnetec.ixvaren.model.FollowerUser;

import java.util.List;

/**
 * 关注关系：关注、取消关注，某用户的关注和粉丝
 */
public class FriendsBiz extends BaseBiz {

    public static final String MODULE_FRIENDS = "Friends";

    /**
     * 关注用户
     *
     * @return 新的关注状态：User.FOLLOWED 或 User.EACH_FOLLOWED
     */
    public static String follow(int uid) throws BizFailure, ZYException {
        return request(MODULE_FRIENDS, "follow", "uid", uid).getAsString();
    }

    /**
     * 取消关注
     *
     * @return 新的关注状态：User.UNFOLLOWED
     */
    public static String unfollow(int uid) throws BizFailure, ZYException {
        return request(MODULE_FRIENDS, "unfollow", "uid", uid).getAsString();
    }

    /**
     * 用户 uid 关注的人，第 page 页（从 1 开始）
     */
    public static List<FollowedUser> retrieveFollowed(int uid, int page, int count) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_FRIENDS, "followed", "uid", uid, "page", page, "count", count),
                new TypeToken<List<FollowedUser>>() {
                }.getType());
    }

    /**
     * 用户 uid 的粉丝，第 page 页（从 1 开始）
     */
    public static List<FollowerUser> retrieveFollowers(int uid, int page, int count) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_FRIENDS, "followers", "uid", uid, "page", page, "count", count),
                new TypeToken<List<FollowerUser>>() {
                }.getType());
    }
}
