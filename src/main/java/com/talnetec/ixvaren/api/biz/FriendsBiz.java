/*
 * Calls the Friends module to follow or unfollow a user and to page through someone's followed
 * users and followers. retrieveFollowedUsers and retrieveFollowersOther fetch a single page and
 * turn each entry into an Employee carrying id, name, face and sex, for choosing members or group
 * sending.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.FollowedUser;
import com.talnetec.ixvaren.model.FollowerUser;
import com.talnetec.ixvaren.model.OrgStructNode;

import java.util.ArrayList;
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
        // The data is a single status string; the doc lists its values.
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
        // Pages start at 1 and count is the page size.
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

    /**
     * 用户 uid 关注的人，作为可选择的成员；all 为 true 时取全部，否则只取第一页
     */
    public static List<OrgStructNode> retrieveFollowedUsers(int uid, boolean all) throws BizFailure, ZYException {
        List<OrgStructNode> nodes = new ArrayList<OrgStructNode>();
        // Only one page is fetched: size 1000 when all is true, else 20, so at most that many
        // users come back.
        for (FollowedUser user : retrieveFollowed(uid, 1, all ? 1000 : 20)) {
            Employee employee = new Employee(user.getUserId());
            employee.setName(user.getUserName());
            employee.setFace(user.getUserFace());
            employee.setSex(user.getSex());
            nodes.add(new OrgStructNode(false, employee));
        }
        return nodes;
    }

    /**
     * 关注用户 uid 的人（全部），作为群发的成员
     */
    public static List<Employee> retrieveFollowersOther(int uid) throws BizFailure, ZYException {
        List<Employee> employees = new ArrayList<Employee>();
        // One page of up to 1000 followers stands in for the full list.
        for (FollowerUser user : retrieveFollowers(uid, 1, 1000)) {
            Employee employee = new Employee(user.getUserId());
            employee.setName(user.getUserName());
            employee.setFace(user.getUserFace());
            employee.setSex(user.getSex());
            employees.add(employee);
        }
        return employees;
    }
}
