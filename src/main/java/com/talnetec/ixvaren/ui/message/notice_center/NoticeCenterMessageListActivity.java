/*
 * Shows the notice-center conversation as a list that grows from events rather than from a query:
 * msgList starts empty, and InsertOrUpdateNoticeCenterMessageEvent adds or replaces entries and
 * then refreshes the shared adapter. Over the lifecycle it posts EventBus messages: on create it
 * clears NCM notifications and announces the screen as open and in the foreground, onResume and
 * onPause toggle the foreground flag, and onDestroy marks it closed. The header's right button
 * opens the search screen.
 */
package com.talnetec.ixvaren.ui.message.notice_center;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.NoticeCenter;
import com.talnetec.ixvaren.model.NoticeCenterMessage;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateNoticeCenterMessageEvent;
import com.talnetec.ixvaren.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeCenterMessageListActivity extends BaseHeaderActivity {

    private NoticeCenterMessageListView lv;
    /**
     * The adapter renders this same list instance, so it must be changed in place, not replaced,
     * for notifyDataSetChanged to show the change.
     */
    private List<BaseModel> msgList = new ArrayList<>();
    private NoticeCenterMessageAdapter adapter;
    private IMRelatedActivityStatus activityStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_center_message_list);
        setHeaderCenterTextStr(NoticeCenter.getInstance().getGroupTitle());
        setHeaderRightBgRes(R.drawable.icon_search_right_selector);
        // Clears pending NCM-type notifications as soon as the screen opens.
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.NCM, 0));
        // Posts the status so other subscribers know this screen is open. onResume, onPause and
        // onDestroy change and repost this same object.
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.NCM, true, true, "");
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        init();
    }

    private void init() {
        lv = (NoticeCenterMessageListView) findViewById(R.id.lv);
        adapter = new NoticeCenterMessageAdapter(msgList, this);
        lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    protected void onClickHeaderRight() {
        startActivity(new Intent(this, NoticeCenterMessageSearchActivity.class));
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        //离开关闭
        activityStatus.setOpen(false);
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onDestroy();
    }


    /**
     * Runs on the main thread because it touches the adapter and the list view. A message already
     * shown (same id) is replaced in its row; any other is appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InsertOrUpdateNoticeCenterMessageEvent(InsertOrUpdateNoticeCenterMessageEvent event) {
        // 增加或更新一条通知消息
        NoticeCenterMessage ncm = event.getNcm();
        int index = -1;
        // The loop does not stop at the first match, so if the same id appears more than once, the
        // last match is the one replaced.
        for (int i = 0; i < msgList.size(); i++) {
            if (((NoticeCenterMessage) msgList.get(i)).getId() == ncm.getId()) {
                index = i;
            }
        }
        if (index == -1) {
            msgList.add(ncm);
        } else {
            msgList.set(index, ncm);
        }
        // Scrolls to the last row after every change, even when a row in the middle was replaced.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            lv.setSelection(msgList.size() - 1);
        }
    }
}
