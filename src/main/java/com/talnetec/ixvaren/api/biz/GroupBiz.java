/*
 * Sends the current user's decisions on group applications and invitations to the server's Group
 * module, and reads back the notices addressed to that user. Every method makes one call to the
 * inherited request helper with the module name, an action name and alternating key and value
 * arguments. The two notice readers then turn the returned JSON into typed lists with Gson.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.FreshmanNotice;
import com.talnetec.ixvaren.model.SysNotice;

import java.util.List;

/**
 * 群组的申请和邀请，以及发给当前用户的通知
 */
public class GroupBiz extends BaseBiz {

    public static final String MODULE_GROUP = "Group";

    /**
     * 同意用户 uid 加入群 groupId 的申请（当前用户为群管理员）
     */
    public static void agreeApplication(String groupId, int uid) throws BizFailure, ZYException {
        request(MODULE_GROUP, "agreeApplication", "group_id", groupId, "uid", uid);
    }

    /**
     * 拒绝用户 uid 加入群 groupId 的申请
     */
    public static void disagreeApplication(String groupId, int uid, int orgId) throws BizFailure, ZYException {
        // Unlike agreeApplication, the refusal also carries orgId under org_id, so callers must
        // have the group's organization id at hand.
        request(MODULE_GROUP, "disagreeApplication", "group_id", groupId, "uid", uid, "org_id", orgId);
    }

    /**
     * 接受邀请（通知 noticeId）加入群 groupId
     */
    public static void agreeInvitation(int noticeId, String groupId) throws BizFailure, ZYException {
        request(MODULE_GROUP, "agreeInvitation", "notice_id", noticeId, "group_id", groupId);
    }

    /**
     * 拒绝邀请（通知 noticeId）
     */
    public static void disagreeInvitation(int noticeId) throws BizFailure, ZYException {
        request(MODULE_GROUP, "disagreeInvitation", "notice_id", noticeId);
    }

    /**
     * 发给当前用户的系统通知，新的在前
     */
    public static List<SysNotice> retrieveSysNotices() throws BizFailure, ZYException {
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds SysNotice objects rather than maps.
        return new Gson().fromJson(request(MODULE_GROUP, "sysNotices"), new TypeToken<List<SysNotice>>() {
        }.getType());
    }

    /**
     * 待当前用户（组织管理员）处理的新生验证请求
     */
    public static List<FreshmanNotice> retrieveFreshmanNotices() throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_GROUP, "freshmanNotices"), new TypeToken<List<FreshmanNotice>>() {
        }.getType());
    }
}
