/*
 * Lists system notices and freshman verification requests in one ListView. retrieveNotices fetches
 * both groups from GroupBiz in a BizDataAsyncTask and flattens them into heading and notice rows.
 * It then swaps those rows into noticeList, which NotificationAdapter reads, and shows tvEmpty
 * when nothing came back. The fetch runs when the screen opens and again on each
 * UpdateNewMessageCountEvent.
 */
package com.talnetec.ixvaren.ui.my.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.GroupBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.FreshmanNotice;
import com.talnetec.ixvaren.model.SysNotice;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.model.NoticeItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通知：系统通知和新生验证请求，各组前有一个分组标题；点击一条通知由 NotificationAdapter 处理
 */
public class NotificationActivity extends BaseHeaderActivity {

    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced; a new
     * list object would leave the adapter showing the old rows.
     */
    private List<BaseModel> noticeList = new ArrayList<>();
    private NotificationAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setHeaderCenterTextRes(R.string.notification);

        ListView lvNotice = (ListView) findViewById(R.id.lv_notice);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        adapter = new NotificationAdapter(noticeList, this);
        lvNotice.setAdapter(adapter);
        retrieveNotices();
    }

    private void retrieveNotices() {
        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                // Rows come out in a fixed order, e.g. two system notices and no freshman ones
                // give [system heading, notice, notice] with no freshman heading at all.
                List<BaseModel> items = new ArrayList<>();
                List<SysNotice> sysNotices = GroupBiz.retrieveSysNotices();
                if (!sysNotices.isEmpty()) {
                    items.add(new NoticeItem(R.string.sys_notice, true));
                    for (SysNotice notice : sysNotices) {
                        items.add(new NoticeItem(notice));
                    }
                }
                List<FreshmanNotice> freshmanNotices = GroupBiz.retrieveFreshmanNotices();
                if (!freshmanNotices.isEmpty()) {
                    items.add(new NoticeItem(R.string.freshman_notice, true));
                    for (FreshmanNotice notice : freshmanNotices) {
                        items.add(new NoticeItem(notice));
                    }
                }
                return items;
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> items) {
                noticeList.clear();
                noticeList.addAll(items);
                adapter.notifyDataSetChanged();
                // Checks the fetched rows, so the empty label appears only when both groups were
                // empty and therefore no heading was added.
                tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true opts this screen into event-bus registration, which the @Subscribe
        // handler below needs in order to be called.
        return true;
    }

    /**
     * A notice handled in the adapter: the list again, so a group left empty loses its heading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
        retrieveNotices();
    }
}
