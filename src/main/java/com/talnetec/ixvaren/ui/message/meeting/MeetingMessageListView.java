/*
 * Listens to its own scrolling, and when the user stops at the top, fetches the messages older
 * than the first one shown. It stores them through MeetingMessageDao and prepends them to the
 * adapter's list. setMeetingId must be called first, because the id goes to both the server
 * request and the local store. A flag stops a second fetch from starting while one is running.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.MeetingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.MeetingMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.MeetingMessage;

import java.util.List;

/**
 * 会议消息列表。滑到顶部时从服务器取更早的消息（以最早一条的id为界），存入本地并加到列表头部。
 */
public class MeetingMessageListView extends ListView implements AbsListView.OnScrollListener {
    private int meetingId;
    /**
     * Set before the task starts and cleared in onPostExecute.
     */
    private boolean loadingHistory;

    public MeetingMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading happens only here and not in onScroll, so it fires once per idle stop at
        // position 0 rather than on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0) {
            loadHistory();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void loadHistory() {
        if (loadingHistory || !(getAdapter() instanceof ZYAdapter)) {
            return;
        }
        final List<BaseModel> list = ((ZYAdapter) getAdapter()).getBaseModelList();
        // There is nothing to page from when the list is empty or the first row's id is zero or
        // below.
        if (list.isEmpty() || ((MeetingMessage) list.get(0)).getId() <= 0) {
            return;
        }
        final int firstId = ((MeetingMessage) list.get(0)).getId();
        loadingHistory = true;
        new BizDataAsyncTask<List<MeetingMessage>>(true) {
            @Override
            protected List<MeetingMessage> doExecute() throws ZYException, BizFailure {
                List<MeetingMessage> history = MeetingBiz.retrieveMessages(meetingId, firstId);
                MeetingMessageDao.getInstance().insertOrUpdateServingMessages(history, meetingId);
                return history;
            }

            @Override
            protected void onExecuteSucceeded(List<MeetingMessage> history) {
                // Older rows go to the front in the order the server returned them.
                // setSelection(history.size()) then keeps the previously first message in view;
                // for example, 15 older rows move it from index 0 to index 15.
                list.addAll(0, history);
                ((ZYAdapter) getAdapter()).notifyDataSetChanged();
                setSelection(history.size());
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Cleared here whatever the value of success, so a failed fetch does not block
                // later ones.
                loadingHistory = false;
            }
        }.execute();
    }
}
