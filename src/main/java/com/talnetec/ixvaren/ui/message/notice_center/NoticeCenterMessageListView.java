/*
 * Loads every stored notice-center message in a single refresh, with no paging, and scrolls to the
 * last row once the data arrives.
 */
package com.talnetec.ixvaren.ui.message.notice_center;

import android.content.Context;
import android.util.AttributeSet;

import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.NoticeCenter;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 通知中心的消息：本地保存的推送通知，按时间先后，打开即标为已读
 */
public class NoticeCenterMessageListView extends BaseListView {

    public NoticeCenterMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() {
        // This runs before the query on each refresh, so opening or refreshing the list is what
        // resets NoticeCenter's new-message cache.
        NoticeCenter.getInstance().resetNewMessageCache();
        return NoticeCenterMessageDao.getInstance().getAll();
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> dataList, int actionType) {
        super.onRefreshSucceed(dataList, actionType);
        // Index size minus one is the bottom row, for example 9 when there are 10 messages.
        setSelection(listData.size() - 1);
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }
}
