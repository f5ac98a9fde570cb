/*
 * A supply-or-demand post: Gson maps the id, title, type, category, creator details, content,
 * publish time, organization logo and comment count. Two nested enums carry numeric codes for the
 * type and the category, and the category enum also maps a code back to a constant. getSummary
 * returns the content, and equals compares ids only.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;

public class SupplyDemand extends AppBaseModel {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int mId;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("type")
	private SupplyDemandType mType;

	@SerializedName("category")
	private SupplyDemandCategory mCategory;

	@SerializedName("creator")
	private int mCreator;

	@SerializedName("content")
	private String mContent;

	@SerializedName("ctime")
	private long mPublishTime;

	@SerializedName("orglogo")
	private String mLogoUrl;

	@SerializedName("creator_name")
	private String mCreatorName;

	@SerializedName("creator_face")
	private String mCreatorFace;

	@SerializedName("comment")
	private int mCommentCount;

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int mCommentCount) {
		this.mCommentCount = mCommentCount;
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getLogoUrl() {
		// Values StringUtil.isUrl accepts are returned as is; others get
		// AppConfig.SERVER_STORAGE_UPLOAD_URL prepended.
		if (StringUtil.isUrl(mLogoUrl))
			return mLogoUrl;
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
	}

	public void setLogoUrl(String mLogoUrl) {
		this.mLogoUrl = mLogoUrl;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getCreator() {
		return mCreator;
	}

	public void setCreator(int mCreator) {
		this.mCreator = mCreator;
	}

	public SupplyDemandType getType() {
		return mType;
	}

	public void setType(SupplyDemandType type) {
		this.mType = type;
	}

	public SupplyDemandCategory getCategory() {
		return mCategory;
	}

	public void setCategory(SupplyDemandCategory type) {
		this.mCategory = type;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public long getPublishTime() {
		return mPublishTime;
	}

	public void setPublishTime(long mPublishTime) {
		// Stores the value after DatetimeUtil.processTimeToPhpTime, so the getter returns the
		// converted time, not the argument.
		this.mPublishTime = DatetimeUtil.processTimeToPhpTime(mPublishTime);
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public void setCreatorName(String mCreatorName) {
		this.mCreatorName = mCreatorName;
	}

	public String getCreatorFace() {
		return mCreatorFace;
	}

	public void setCreatorFace(String mCreatorFace) {
		this.mCreatorFace = mCreatorFace;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) o;
			// Two posts are equal when their ids match, whatever their other fields hold.
			return sd.mId == this.mId;
		}
		return false;
	}

	public enum SupplyDemandType {
		/**
		 * Codes: SUPPLY is 1, DEMAND is 2, read back with getVal.
		 */
		SUPPLY(1), DEMAND(2);

		private int mVal;

		private SupplyDemandType(int val) {
			mVal = val;
		}

		public int getVal() {
			return mVal;
		}
	}

	public static enum SupplyDemandCategory {
		DEFAULT(0), PRODUCT(1), SERVICE(2), OTHER(3), BOOK(4), CLOTHES(5), DIGITAL(
				6);

		private int mVal;

		private SupplyDemandCategory(int val) {
			mVal = val;
		}

		public int getVal() {
			return mVal;
		}

		/**
		 * Codes 1 to 6 return their constant; 0 and any other value, such as 7 or -1, fall back to
		 * DEFAULT.
		 */
		public static SupplyDemandCategory getTypeByVal(int i) {
			switch (i) {
				case 1:
					return PRODUCT;
				case 2:
					return SERVICE;
				case 3:
					return OTHER;
				case 4:
					return BOOK;
				case 5:
					return CLOTHES;
				case 6:
					return DIGITAL;
				default:
					return DEFAULT;
			}
		}
	}

	@Override
	public String getSummary() {
		// The full content serves as the summary, with no shortening.
		return mContent;
	}
}
