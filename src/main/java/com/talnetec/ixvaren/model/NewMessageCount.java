/*
 * Gson model of the unread counts returned by the server. getCountByType folds the three
 * notification counts into one figure. The reduce and update methods lower counts locally as items
 * are handled, without going back to the server.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新消息数目（UserBiz.countNew）：@我、评论、赞、通知（入群申请、入群邀请、新生），以及各组织的新微博数
 */
public class NewMessageCount extends BaseModel {
    private static final long serialVersionUID = 1L;

    public enum CountType {
        NOTIFICATION, COMMENT, ATME, LIKE
    }

    /**
     * These three are filled by field name, since they have no SerializedName.
     */
    private int atme;
    private int comment;
    private int like;

    @SerializedName("group_apply")
    private int groupApply;

    @SerializedName("group_invite")
    private int groupInvite;

    private int freshman;

    @SerializedName("weibo")
    private List<OrgWeiboCount> weiboCountList = new ArrayList<OrgWeiboCount>();

    /**
     * Example: groupApply 2, groupInvite 1 and freshman 3 give NOTIFICATION 6; the other types
     * return their single field.
     */
    public int getCountByType(CountType type) {
        switch (type) {
            case NOTIFICATION:
                return groupApply + groupInvite + freshman;
            case COMMENT:
                return comment;
            case ATME:
                return atme;
            case LIKE:
                return like;
            default:
                return 0;
        }
    }

    /**
     * 组织的新微博已看过，其数目清零
     */
    public void updateWeiboCountByOrgId(int orgId) {
        // The list stays null if the JSON sends "weibo": null, which overwrites the empty default.
        if (weiboCountList == null) {
            return;
        }
        for (OrgWeiboCount count : weiboCountList) {
            // Every entry with this org id is zeroed, including duplicates.
            if (count.orgId == orgId) {
                count.count = 0;
            }
        }
    }

    public void reduceFreshmanCount() {
        // Floors at zero: a count of 0 stays 0 instead of going to -1.
        freshman = Math.max(0, freshman - 1);
    }

    public void reduceGroupApplyMsgCount() {
        groupApply = Math.max(0, groupApply - 1);
    }

    public void reduceGroupInviteMsgCount() {
        groupInvite = Math.max(0, groupInvite - 1);
    }

    /**
     * Private nested type; the outer class reads and writes its fields directly.
     */
    private static class OrgWeiboCount extends BaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("org_id")
        private int orgId;

        private int count;
    }
}
