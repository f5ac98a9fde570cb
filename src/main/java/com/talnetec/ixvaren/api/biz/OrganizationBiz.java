/*
 * Wraps the server's OrganizationApi module for searching, creating, editing, joining and leaving
 * organizations, managing their members, sharing app content and answering freshman requests. Each
 * method makes one request with key and value pairs. Calls that return an organization or a list
 * go through Gson, while join and exit return the server's plain integer status.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;

import java.util.List;

/**
 * 组织（群组）：查找、新建、修改、加入、退出、管理成员
 */
public class OrganizationBiz extends BaseBiz {

    public static final String MODULE_ORGANIZATION = "OrganizationApi";

    /**
     * 按名称查找组织，按 id 从新到旧分页
     *
     * @param key      关键字，为空时不限
     * @param maxId    只要 id 小于它的，0 为第一页
     * @param isGetAll true 为所有群组，false 为我加入的
     */
    public static List<BaseModel> searchOrganization(String key, int maxId, boolean isGetAll, int count,
                                                     String appId) throws BizFailure, ZYException {
        // For paging, pass the smallest id already shown as maxId. For example, if the last page
        // ended at id 105, maxId 105 asks for ids below 105.
        JsonElement jsonElement = request(MODULE_ORGANIZATION, "search", "key", key, "max_id", maxId,
                "is_all", isGetAll ? 1 : 0, "count", count, "app_id", appId);
        // The elements are built as Organization, though the list is declared as BaseModel.
        return new Gson().fromJson(jsonElement, new TypeToken<List<Organization>>() {
        }.getType());
    }

    /**
     * 新建群组，创建者即管理员
     */
    public static Organization createOrganization(String name, String remark) throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_ORGANIZATION, "create", "name", name, "remark", remark);
        return new Gson().fromJson(jsonElement, Organization.class);
    }

    /**
     * 修改群组的名称和概述（管理员）
     */
    public static Organization updateOrganization(int orgId, String name, String remark) throws BizFailure, ZYException {
        // The reply is parsed into a fresh Organization rather than updating any object the caller
        // already holds.
        JsonElement jsonElement = request(MODULE_ORGANIZATION, "update", "org_id", orgId, "name", name, "remark", remark);
        return new Gson().fromJson(jsonElement, Organization.class);
    }

    /**
     * 申请加入
     *
     * @return 1 已加入，2 等待审批
     */
    public static int joinOrganization(int orgId, String reason) throws BizFailure, ZYException {
        // getAsInt reads the bare number the server returns; a non-numeric reply throws instead of
        // yielding a status.
        return request(MODULE_ORGANIZATION, "join", "org_id", orgId, "reason", reason).getAsInt();
    }

    /**
     * 退出
     *
     * @return 1 已退出，其他为该组织已不存在（如创建者退出后解散）
     */
    public static int exitOrganization(int orgId) throws BizFailure, ZYException {
        return request(MODULE_ORGANIZATION, "exit", "org_id", orgId).getAsInt();
    }

    /**
     * 设置成员的管理级别：1 管理员，0 普通成员
     */
    public static void updateMemberAdminLevel(int orgId, int deptId, int targetId, int level)
            throws BizFailure, ZYException {
        // The member being changed is sent under the key uid, and deptId goes along as dept_id.
        request(MODULE_ORGANIZATION, "updateMemberAdminLevel", "org_id", orgId, "dept_id", deptId,
                "uid", targetId, "admin_level", level);
    }

    /**
     * 把成员移出组织（管理员）
     */
    public static void deleteMember(int orgId, int uid) throws BizFailure, ZYException {
        request(MODULE_ORGANIZATION, "deleteMember", "org_id", orgId, "uid", uid);
    }

    /**
     * 把应用中的一条内容分享到组织，orgIds 为逗号分隔的组织 id
     */
    public static void share(String orgIds, String comment, AppBaseModel appModel) throws BizFailure, ZYException {
        // appModel must not be null, since its id and summary are read here. orgIds is a single
        // string, such as "3,7" for two organizations.
        request(MODULE_ORGANIZATION, "share", "org_ids", orgIds, "comment", comment,
                "app_item_id", appModel.getId(), "summary", appModel.getSummary());
    }

    /**
     * 同意新生加入组织
     */
    public static void agreeFreshman(int orgId, int uid) throws BizFailure, ZYException {
        request(MODULE_ORGANIZATION, "agreeFreshman", "org_id", orgId, "uid", uid);
    }

    /**
     * 拒绝新生加入组织
     */
    public static void disagreeFreshman(int orgId, int uid) throws BizFailure, ZYException {
        request(MODULE_ORGANIZATION, "disagreeFreshman", "org_id", orgId, "uid", uid);
    }
}
