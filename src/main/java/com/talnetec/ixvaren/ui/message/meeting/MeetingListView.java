/*
 * Supplies BaseListView with pages of meetings loaded through MeetingBiz.retrieveServings. A full
 * refresh and a footer load send the same filters (user id, the all-or-subscribed flag, the
 * trimmed key, a page size of 20, the type and the app id) and differ only in the cursor. The
 * cursor is 0 for a refresh and the id of the last loaded item for the next page. The activity
 * sets the filters through the setters before a refresh, and after each successful refresh curKey
 * records the key that refresh used.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.api.biz.MeetingBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.util.OnSearchSuccessListener;

import java.util.List;

/**
 * 服务界面中间的列表
 *
 */
public class MeetingListView extends BaseListView {
	// 当前用户
	private int userId = App.getCurrentUser().getId();
	// 是否获取所有服务
	private boolean isGetAllServing = false;
	// 关键字
	private String key = "";
	// 当前关键字
	private String curKey = "";
	// 监听搜索成功或取消
	private OnSearchSuccessListener lis;
	// 类型
	private int type;
	// 应用ID
	private String appId;

	public MeetingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// The key is trimmed only for the request, so surrounding spaces never change the query
		// while the stored key stays as the caller set it.
		return MeetingBiz.retrieveServings(userId, isGetAllServing, 0, // 服务ID设置为0
				key.trim(), 20, type, appId);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> data, int where) {
		super.onRefreshSucceed(data, where);
		// Only a refresh reported with where equal to 1 calls the listener; every successful
		// refresh, whatever its where value, copies key into curKey.
		if (where == 1) {
			if (lis != null)
				lis.onSearchSuccess();
		}
		// 设置当前关键字为刷新前关键字
		curKey = key;
	}

	/**
	 * For example, if the last loaded meeting has id 57, the next page is requested with 57 as its
	 * cursor and the same filters as the refresh.
	 */
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Paging uses the id of the last loaded item as the cursor. The list must not be empty,
		// and its items must be Meeting instances.
		return MeetingBiz.retrieveServings(userId, isGetAllServing,
				// 获取服务列表，lastId为最后索引值
				((Meeting) listData.get(listData.size() - 1)).getId(), key.trim(), 20,
				type, appId);
	}

	public void setGetAllServing(boolean isAll) {
		isGetAllServing = isAll;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getCurKey() {
		return curKey;
	}

	/**
	 * The listener is stored in lis, and it is called only from onRefreshSucceed when where is 1.
	 */
	public void setOnSearchCanceledListener(OnSearchSuccessListener listener) {
		lis = listener;
	}

	public int getType() {
		return type;
	}

	/**
	 * A new type has no effect until the next doRefreshNew or doRefreshFooter, so callers change
	 * it and then start a refresh.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
