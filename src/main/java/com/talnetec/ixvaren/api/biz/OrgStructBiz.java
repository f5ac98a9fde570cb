/*
 * Queries the server's OrgStruct module. find returns one directory node with its children and
 * members, parsed by Gson into Node, and getCardInfo maps a card number to a student number.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talnetec.ixvaren.model.Node;

/**
 * 组织结构（通讯录分类下的学院、部门、班级、组织及其成员）
 */
public class OrgStructBiz extends BaseBiz {

    public static final String MODULE_STRUCT = "OrgStruct";

    /**
     * 查找一个节点的下级和成员
     *
     * @param jid   节点 id；null 为该类别（或关注与组织）的第一级
     * @param type  查找类别（ContactsSearchCategory 的 key）
     * @param isOrg 节点是否是组织
     */
    public static Node find(String jid, String type, boolean isOrg) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_STRUCT, "find", "jid", jid, "type", type, "is_org", isOrg ? 1 : 0);
        return new Gson().fromJson(data, Node.class);
    }

    /**
     * 一卡通卡号对应的学号
     */
    public static String getCardInfo(String cardId) throws BizFailure, ZYException {
        // getAsString needs the reply to be a JSON primitive or a one-element array; a JSON object
        // or JSON null throws instead of returning.
        return request(MODULE_STRUCT, "card_info", "card_id", cardId).getAsString();
    }
}
