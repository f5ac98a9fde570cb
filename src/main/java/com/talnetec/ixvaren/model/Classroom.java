/*
 * Classroom record mapped from JSON by Gson that also acts as a MessageGroup in a message list.
 * The group title, icon, preview text, modify time and send status come from its own fields and
 * from lastMessage, while the draft and notification state are read from AppLocalCache per
 * classroom id. Logo fields hold either full URLs or paths that are resolved against
 * AppConfig.SERVER_STORAGE_UPLOAD_URL on read. Identity is the server id alone, so equals and
 * hashCode agree on mId.
 */
package com.talnetec.ixvaren.model;

import android.text.TextUtils;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.ClassroomDao;

import java.util.ArrayList;

public class Classroom extends MessageGroup {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;
    @SerializedName("rel_id")
    private int mRelId;

    @SerializedName("orgid")
    private int mOrgId;

    @SerializedName("name")
    private String mName;

    @SerializedName("logo")
    private String mLogo;

    @SerializedName("remark")
    private String mRemark;

    /**
     * Stored as the raw server flag; isSubscribed treats only 1 as subscribed, and setSubscribed
     * writes back 1 or 0.
     */
    @SerializedName("is_follow")
    private int mSubscribed;

    @SerializedName("count_follow")
    private int mSubCount;

    @SerializedName("OrgLogo")
    private String mOrgLogo;

    @SerializedName("OrgName")
    private String mOrgName;

    @SerializedName("menu")
    private ArrayList<ServingMenu> mServingMenus;

    /**
     * Compared with AppConfig.CAMPUS_NAME by isFromSameSchool.
     */
    @SerializedName("from_campus")
    private String campusName;

    @SerializedName("maker")
    private int mMakerId;

    @SerializedName("creator_name")
    private String mMakerName;

    /**
     * Written only as 1 or 0 by setCross and serialized under is_cloud.
     */
    @SerializedName("is_cloud")
    private int cloudTag;

    private ClassroomMessage lastMessage;

    public boolean isSubscribed() {
        // Any other stored value, such as 0, 2 or -1, reads as not subscribed.
        return mSubscribed == 1;
    }

    public void setSubscribed(boolean subscribed) {
        mSubscribed = subscribed ? 1 : 0;
    }

    public int getSubCount() {
        return mSubCount;
    }

    public void setSubCount(int subCount) {
        this.mSubCount = subCount;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getRelId() {
        return mRelId;
    }

    public void setRelId(int relId) {
        this.mRelId = relId;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public void setOrgId(int orgId) {
        this.mOrgId = orgId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLogo() {
        // A value that StringUtil.isUrl accepts is returned unchanged; anything else, e.g.
        // "img/a.png", becomes the upload URL followed by "img/a.png".
        if (StringUtil.isUrl(mLogo))
            return mLogo;
        return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getOrgLogo() {
        // Same resolution rule as getLogo, applied to the organisation logo.
        if (StringUtil.isUrl(mOrgLogo))
            return mOrgLogo;
        return AppConfig.SERVER_STORAGE_UPLOAD_URL + mOrgLogo;
    }

    public void setOrgLogo(String orgLogo) {
        this.mOrgLogo = orgLogo;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        this.mOrgName = orgName;
    }

    public ArrayList<ServingMenu> getServingMenus() {
        return mServingMenus;
    }

    public void setServingMenus(ArrayList<ServingMenu> servingMenus) {
        this.mServingMenus = servingMenus;
    }

    public ClassroomMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ClassroomMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isFromSameSchool() {
        // A missing campus counts as a different school; otherwise the match is exact and
        // case-sensitive.
        if (campusName == null) {
            return false;
        }
        return campusName.equals(AppConfig.CAMPUS_NAME);
    }

    public int getMakerId() {
        return mMakerId;
    }

    public void setMakerId(int makerId) {
        this.mMakerId = makerId;
    }

    public String getMakerName() {
        return mMakerName;
    }

    public void setMakerName(String makerName) {
        this.mMakerName = makerName;
    }

    public void setCross(boolean cross) {
        cloudTag = cross ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Only the id is compared, so two instances with different names but the same id are
        // equal; hashCode returns the same id to keep hashed collections consistent.
        if (o instanceof Classroom && ((Classroom) o).getId() == mId) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    public String toJsonString() {
        // serializeNulls writes null fields as JSON null instead of dropping them, unlike
        // ClassroomMessage.toJsonString.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }
    @Override
    public void resetNewMessageCache() {
        // Unread counts live in ClassroomDao keyed by this classroom's id.
        ClassroomDao.getInstance().resetUnreadCount(mId);
    }

    @Override
    public long getModifyTime() {
        // The latest message's makeDate wins when one is attached; otherwise the time kept by
        // MessageGroup is used.
        if (lastMessage != null) {
            return lastMessage.getMakeDate();
        } else {
            return super.getModifyTime();
        }
    }

    @Override
    public String getGroupTitle() {
        return mName;
    }

    @Override
    public String getLatestMessageContent() {
        // Drafts are keyed by the CLASSROOM draft category value plus this classroom's id.
        String draftCache = AppLocalCache.getMessageCache(MessageGroupDraftCategory.CLASSROOM.getValue(), mId);
        if (!TextUtils.isEmpty(draftCache)) { // 有草稿
            // A non-empty draft takes priority over the last message and is shown after the
            // localized draft label.
            return App.getAppContext().getString(R.string.draft) + draftCache;
        } else { // 没有草稿
            // With no draft and no last message the preview is an empty string, not null.
            return null != lastMessage ? lastMessage.getContent() : "";
        }
    }

    @Override
    public String getGroupIcon() {
        // Reuses getLogo, so the icon gets the same URL resolution.
        return getLogo();
    }


    @Override
    public boolean notificationIsOpened() {
        // Per-classroom notification switch stored in AppLocalCache.
        return AppLocalCache.getClassroomIfNotify(mId);
    }

    @Override
    public int getLatestMessageSendStatus() {
        // Falls back to 0 when no message is attached.
        return null != lastMessage ? lastMessage.getSendStatus() : 0;
    }
}
