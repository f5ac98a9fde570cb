/*
 * Loads hot topics in pages of 20 for an organization and app id, both set by the owner before the
 * first load. A refresh requests page 1 and resets the counter. Each load-more requests the page
 * after the last one loaded.
 */
package com.talnetec.ixvaren.ui.home.app.topic;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

public class TopicListView extends BaseListView {

	private int orgId;
	private int nextPageIndex;
	private String appId;

	public TopicListView(Context context) {
		super(context);
	}

	public TopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// Resetting here makes the next load-more start again at page 2 after any refresh.
		nextPageIndex = 1;
		return WeiboBiz.retrieveHotTopics(orgId, 1,
				20, appId);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The index advances only after a request succeeds, so the first load-more after a refresh
		// fetches page 2, the next one page 3.
		List<BaseModel> result = WeiboBiz.retrieveHotTopics(orgId, nextPageIndex + 1,
				20, appId);
		nextPageIndex++;
		return result;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
