package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * APP的评论和消息
 */
public class MyAppComment extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "app_comment")
	private AppComment mAppComment;

	@SerializedName(value = "app_status")
	private SupplyDemand mAppEntity;

	public AppComment getAppComment() {
		return mAppComment;
	}

	public void setAppComment(AppComment appComment) {
		this.mAppComment = appComment;
	}

	/**
	 * 评论类型为 10 或 11 时返回实体内容，否则返回空串
	 */
	public String getPromptContent() {

		if (mAppEntity == null) {
			return "";
		}

		String promptContent = "";

		// mAppComment is read without a null check, so it must be set whenever app_status is
		// present.
		int appEntityType = mAppComment.getType();

		if (appEntityType == 10
				|| appEntityType == 11) {
			promptContent = this.mAppEntity.getContent();
		}

		return promptContent;

	}

	public AppBaseModel getAppEntity() {
		return mAppEntity;
	}

}
