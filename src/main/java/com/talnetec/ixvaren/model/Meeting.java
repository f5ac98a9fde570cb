package com.talnetec.ixvaren.model;

import android.text.TextUtils;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.MeetingDao;

import java.util.ArrayList;

public class Meeting extends MessageGroup {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "id")
    private int mId;

    @SerializedName(value = "logo")
    private String mLogo;

    @SerializedName(value = "orgid")
    private int mOrgId;

    @SerializedName(value = "remark")
    private String mRemark;

    @SerializedName(value = "OrgLogo")
    private String mOrgLogo;

    @SerializedName(value = "OrgName")
    private String mOrgName;

    @SerializedName(value = "is_follow")
    private int mSubscribed;

    @SerializedName(value = "count_follow")
    private int mSubCount;

    @SerializedName(value = "rel_id")
    private int mRelId;

    @SerializedName(value = "category")
    private int state;

    @SerializedName(value = "begin_time")
    private long beginTime;

    @SerializedName(value = "end_time")
    private long endTime;

    @SerializedName(value = "is_sign_in")
    private int signState;

    @SerializedName(value = "is_join_in")
    private int joinState;

    @SerializedName(value = "address")
    private String address;

    @SerializedName(value = "maker")
    private int creatorId;

    @SerializedName(value = "creator_name")
    private String creatorName;

    @SerializedName(value = "atime")
    private String atime;

    @SerializedName(value = "menu")
    private ArrayList<ServingMenu> mServingMenus;

    private int compareValue;

    private MeetingMessage lastMessage;

    public boolean isSubscribed() {
        // Only the value 1 counts as subscribed, and the setter writes only 1 or 0.
        return mSubscribed == 1;
    }

    public void setSubscribed(boolean subscribed) {
        this.mSubscribed = subscribed ? 1 : 0;
    }

    public int getSubCount() {
        return mSubCount;
    }

    public void setSubCount(int subCount) {
        mSubCount = subCount;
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
        mRelId = relId;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public void setOrgId(int orgId) {
        mOrgId = orgId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogo() {
        // A value that is not a full URL is treated as a path and prefixed with
        // SERVER_STORAGE_UPLOAD_URL. getOrgLogo follows the same rule.
        if (StringUtil.isUrl(mLogo)) {
            return mLogo;
        } else {
            return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
        }
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getOrgLogo() {
        if (StringUtil.isUrl(mOrgLogo)) {
            return mOrgLogo;
        } else {
            return AppConfig.SERVER_STORAGE_UPLOAD_URL + mOrgLogo;
        }
    }

    public void setOrgLogo(String orgLogo) {
        mOrgLogo = orgLogo;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    public ArrayList<ServingMenu> getServingMenus() {
        return mServingMenus;
    }

    public void setServingMenus(ArrayList<ServingMenu> servingMenus) {
        mServingMenus = servingMenus;
    }

    public MeetingMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MeetingMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        // Begin and end times pass through processTimeToPhpTime, like the other time setters, so
        // the getters return the converted values.
        this.beginTime = DatetimeUtil.processTimeToPhpTime(beginTime);
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = DatetimeUtil.processTimeToPhpTime(endTime);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(int compareValue) {
        this.compareValue = compareValue;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public int getStateStringRes() {

        // Sign-in takes priority over join state. Only joinState 1 and 2 have their own text; any
        // other value reads as unprocessed.
        if (signState == 1) {
            return R.string.meeting_attended;
        }

        switch (joinState) {
            case 1:
                return R.string.already_join;

            case 2:
                return R.string.already_unjoin;

            default:
                return R.string.unprocess;
        }

    }

    /**
     * Two meetings are equal when their ids match, whatever their other fields hold. Null and
     * non-Meeting objects are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Meeting) {
            Meeting m = (Meeting) o;
            if (m.getId() == mId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String toJsonString() {
        // serializeNulls writes null fields as explicit nulls. There is no @Expose filter, so
        // every non-transient field is written, lastMessage included.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }

    @Override
    public long getModifyTime() {
        // When there is a last message, its makeDate replaces the group's own modifyTime, so
        // ordering in MessageGroup follows that message.
        if (lastMessage != null) {
            return lastMessage.getMakeDate();
        }

        return super.getModifyTime();
    }

    @Override
    public String getGroupTitle() {
        return mName;
    }

    @Override
    public String getGroupIcon() {
        return getLogo();
    }

    @Override
    public void resetNewMessageCache() {
        // Clears only the unread count stored for this id. The in-memory unreadCount is left as it
        // is.
        MeetingDao.getInstance().resetUnreadCount(mId);
    }

    @Override
    public boolean notificationIsOpened() {
        return AppLocalCache.getMeetingIfNotify(mId);
    }

    @Override
    public int getLatestMessageSendStatus() {
        // Returns 0 when there is no last message.
        if (lastMessage != null) {
            return lastMessage.getSendStatus();
        }
        return 0;
    }

    @Override
    public String getLatestMessageContent() {

        // The draft is looked up by the METTING category value together with this meeting's id.
        String draftContent = AppLocalCache.getMessageCache(
                MessageGroupDraftCategory.METTING.getValue(), mId);

        // A non-empty draft takes priority over the last message and is shown after the draft
        // label. With neither present, an empty string is returned.
        if (!TextUtils.isEmpty(draftContent)) {
            return App.getAppContext().getString(R.string.draft) + draftContent;
        } else if (lastMessage != null) {
            return lastMessage.getContent();
        } else {
            return "";
        }

    }

}
