/*
 * Course message list that pulls newer messages for one course from TCourseMessageDao and prepends
 * them, keeping the previous top message in place on screen. setCourseId must be called before a
 * refresh, and load-more is turned off.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.local.data.TCourseMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;

import java.util.List;

public class CourseMessageListView extends BaseListView {

	private long courseId;
	private TCourseMessageDao tCourseMessageDao;

	public CourseMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tCourseMessageDao = TCourseMessageDao.getInstance();
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> refreshedList,
			int refreshType) {
		if (refreshedList == null || refreshedList.size() == 0)
			return;

		// 1: refresh new
		if (refreshType == 1) {
			// The last refreshed item sits just above the old top. For example, with 5 old and 3
			// new items it lands at index 2, so position 3 is the former top, and setSelection(3)
			// holds it in place. With no older items the index stays at 2, the last position.
			BaseModel firstModel = refreshedList.get(refreshedList.size() - 1); // 刷新前，第一条数据的位置
			listData.addAll(0, refreshedList);
			int firstModelPos = listData.indexOf(firstModel);
			firstModelPos = firstModelPos < (listData.size() - 1) ? firstModelPos + 1 : firstModelPos;
			adapter.notifyDataSetChanged();
			setSelection(firstModelPos);// 始终把加载前最顶部的那条数据定在原来的位置上
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		// The newest message is kept at index 0, so its timestamp is the query bound; an empty
		// list passes -1.
		long maxTimestamp = -1;
		if (listData.size() != 0) {
			TCourseMessage first = (TCourseMessage) listData.get(0);
			maxTimestamp = first.getTimestamp();
		}
		return tCourseMessageDao.getCourseMessageList(courseId, maxTimestamp);
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return super.doRefreshFooter();
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		return false;
	}

}
