/*
 * Represents a service account as a conversation in the message list: Gson fills most fields from
 * server keys, and the MessageGroup overrides supply title, icon, last-activity time, preview text
 * and send status. The preview reads a saved draft from AppLocalCache, the notification switch
 * comes from AppLocalCache too, and unread counts are cleared through ServingDao, all keyed by
 * mId. lastMessage, set with setLastMessage, drives time, preview and send status whenever it is
 * non-null. Identity rests on the numeric id alone, shared by equals and hashCode.
 */
package com.talnetec.ixvaren.model;

import android.text.TextUtils;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.ServingDao;

import java.util.ArrayList;

public class Serving extends MessageGroup {
	private static final long serialVersionUID = 1L;
	
	public static final int PAY_SERVING_ID = 1; // 账单服务号
	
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

	@SerializedName("for_type")
	private String forType;

	@SerializedName("remark")
	private String mRemark;

	@SerializedName("OrgLogo")
	private String mOrgLogo;

	@SerializedName("OrgName")
	private String mOrgName;

	@SerializedName("count_follow")
	private int mSubCount;

	/**
	 * Kept as an int; isSubscribed counts only 1 as subscribed, and setSubscribed writes 1 or 0.
	 */
	@SerializedName("is_follow")
	private int mSubscribed;

	@SerializedName("maker")
	private int mMakerId;

	@SerializedName("creator_name")
	private String mMakerName;

	@SerializedName("is_cloud")
	private int cloudTag;

	@SerializedName("menu")
	private ArrayList<ServingMenu> mServingMenus;

	/**
	 * Any positive value lets canUnfollow return true.
	 */
	@SerializedName("can_unfollow")
	private int canUnfollow;

	private ServingMessage lastMessage;


	public boolean isSubscribed() {
		return mSubscribed == 1;
	}

	public void setSubscribed(boolean subscribed) {
		this.mSubscribed = subscribed ? 1 : 0;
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
		this.mId = id;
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
		// A value StringUtil.isUrl accepts is returned unchanged; anything else is treated as a
		// relative path and prefixed with AppConfig.SERVER_STORAGE_UPLOAD_URL. The same rule
		// applies to getOrgLogo.
		if (StringUtil.isUrl(mLogo))
			return mLogo;
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public String getForType() {
		return forType;
	}

	public void setForType(String forType) {
		this.forType = forType;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public String getOrgLogo() {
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

	public ServingMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(ServingMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getMakerId() {
		return mMakerId;
	}

	public void setMakerId(int mMakerId) {
		this.mMakerId = mMakerId;
	}

	public String getMakerName() {
		return mMakerName;
	}

	public void setMakerName(String mMakerName) {
		this.mMakerName = mMakerName;
	}

	public boolean canUnfollow() {
		return canUnfollow > 0;
	}

	/**
	 * Writes the "is_cloud" field as 1 or 0.
	 */
	public void setCross(boolean cross) {
		this.cloudTag = cross ? 1 : 0;
	}

	public boolean isMatchingSearchKey(String searchKey) {
		// Case-sensitive substring match on the name; a null name throws NullPointerException.
		if (mName.contains(searchKey)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Compares ids only, matching hashCode so that two objects with the same id collide in
		// hash collections.
		return (o instanceof Serving) && ((Serving) o).getId() == this.mId;
	}

	@Override
	public int hashCode() {
		return mId;
	}

	public String toJsonString() {
		// serializeNulls writes null fields as JSON null instead of leaving them out.
		return new GsonBuilder().serializeNulls().create().toJson(this);
	}

	@Override
	public void resetNewMessageCache() {
		ServingDao.getInstance().resetUnreadCount(mId);
	}

	@Override
	public long getModifyTime() {
		// The last message's makedate wins; without one the group's own time is used.
		if (lastMessage != null)
			return lastMessage.getMakeDate();
		return super.getModifyTime();
	}

	@Override
	public String getGroupTitle() {
		return mName;
	}

	@Override
	public String getLatestMessageContent() {
		// Order: a non-empty draft cached under the SERVING draft category for this id, prefixed
		// with the localized draft label; otherwise the last message's content; otherwise "".
		String draftContent = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.SERVING.getValue(), mId);
		if (!TextUtils.isEmpty(draftContent)) {
			return App.getAppContext().getString(R.string.draft) + draftContent;
		}
		if (lastMessage != null) {
			return lastMessage.getContent();
		}
		return "";
	}

	@Override
	public String getGroupIcon() {
		return getLogo();
	}

	@Override
	public boolean notificationIsOpened() {
		return AppLocalCache.getServingIfNotify(mId);
	}

	@Override
	public int getLatestMessageSendStatus() {
		if (lastMessage != null) {
			return lastMessage.getSendStatus();
		}
		// 0 when there is no last message.
		return 0;
	}
}
