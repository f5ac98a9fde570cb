/*
 * Shows one serving's messages and sends text messages to it. Loading resets the unread count and
 * reads the local store, fetching from the server and saving only when the store is empty. A sent
 * message is saved and posted as an event, and this activity's own handler appends it to the list,
 * as it does for other events about this serving. While in the foreground the activity posts a
 * status event naming this serving, and it finishes when an event shows the serving unsubscribed.
 */
package com.talnetec.ixvaren.ui.message.serving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.ServingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.local.data.ServingMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务号的消息：本地没有时从服务器取；可以给服务号发文字消息。右上角进入详情。
 * 在前台时告诉推送服务正在看这个服务号。
 */
public class ServingMessageActivity1 extends BaseHeaderActivity {
    private Serving serving;
    /**
     * Shared with MessageAdapter, which shows this same list; only loadMessages and the event
     * handler change it.
     */
    private final List<BaseModel> msgList = new ArrayList<BaseModel>();
    private ListView lvMessages;
    private EditText edtContent;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving_message);
        // Started with a Serving in the "serving" extra, from ServingAdapter or
        // ServingDetailActivity; it is used without a null check.
        serving = (Serving) getIntent().getSerializableExtra("serving");
        setHeaderCenterTextStr(serving.getName());
        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        lvMessages = (ListView) findViewById(R.id.lv_messages);
        edtContent = (EditText) findViewById(R.id.edt_content);
        findViewById(R.id.btn_send).setOnClickListener(this);
        adapter = new MessageAdapter();
        lvMessages.setAdapter(adapter);
        loadMessages();
    }

    /**
     * Clears the unread count in memory and in ServingDao before reading messages. A non-empty
     * local list is used as is; an empty one is fetched with ServingBiz.retrieveMessages and saved
     * for the next time.
     */
    private void loadMessages() {
        new BizDataAsyncTask<List<ServingMessage>>(getSimpleLoadingView()) {
            @Override
            protected List<ServingMessage> doExecute() throws ZYException, BizFailure {
                int servingId = serving.getId();
                serving.setNewMessageCount(0);
                ServingDao.getInstance().resetUnreadCount(servingId);
                List<ServingMessage> list = ServingMessageDao.getInstance().getServingMessageList(servingId);
                // 本地没有消息时从服务器获取并保存
                if (list.isEmpty()) {
                    list = ServingBiz.retrieveMessages(servingId);
                    ServingMessageDao.getInstance().insertOrUpdateServingMessages(list, servingId);
                }
                return list;
            }

            @Override
            protected void onExecuteSucceeded(List<ServingMessage> data) {
                msgList.clear();
                msgList.addAll(data);
                adapter.notifyDataSetChanged();
                // Selecting position size, one past the last index, scrolls the list to its end.
                lvMessages.setSelection(msgList.size());
            }
        }.execute();
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(this, ServingDetailActivity.class);
        intent.putExtra("serving", serving);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_send) {
            send();
        }
    }

    private void send() {
        final String content = edtContent.getText().toString().trim();
        // Blank or space-only text shows please_input_content and sends nothing.
        if (content.length() == 0) {
            App.Logger.t(this, R.string.please_input_content);
            return;
        }
        new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {
            @Override
            protected ServingMessage doExecute() throws ZYException, BizFailure {
                // The sent message is stored and made the serving's last message before the
                // serving is saved, so both stores hold the same latest message.
                ServingMessage msg = ServingBiz.sendMessage(serving.getId(), content);
                ServingMessageDao.getInstance().insertOrUpdateServingMessage(msg, serving.getId());
                serving.setLastMessage(msg);
                ServingDao.getInstance().insertOrUpdateServing(serving);
                return msg;
            }

            @Override
            protected void onExecuteSucceeded(ServingMessage msg) {
                edtContent.setText("");
                // The list is not changed here; the event reaches
                // onInsertOrUpdateServingAndServingMessageEvent in this activity, which appends
                // the message.
                EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, msg));
            }
        }.execute();
    }

    /**
     * 本服务号的新消息（推送或自己发出的）追加到列表；退订后关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateServingAndServingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event) {
        // Compared with Serving.equals, so events for any other serving are ignored.
        if (!serving.equals(event.getServing())) {
            return;
        }
        // The event's Serving object replaces the local one, so later sends and reports use its
        // state.
        serving = event.getServing();
        if (!serving.isSubscribed()) {
            finish();
            return;
        }
        ServingMessage msg = event.getServingMessage();
        // contains uses the message's equals, so a message that arrives twice is added only once.
        if (msg != null && !msgList.contains(msg)) {
            msgList.add(msg);
            adapter.notifyDataSetChanged();
            lvMessages.setSelection(msgList.size());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports showing on every resume and not showing on every pause, so the status is true
        // only while this screen is in the foreground.
        reportShowing(true);
    }

    @Override
    protected void onPause() {
        reportShowing(false);
        super.onPause();
    }

    /**
     * 告诉推送服务本界面是否正在显示这个会话，显示时推送来的消息不计未读
     */
    private void reportShowing(boolean showing) {
        // Posts the SERVING kind with the showing flag for both booleans and this serving's id.
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(new IMRelatedActivityStatus(
                IMRelatedActivityStatus.IMRelatedActivity.SERVING, showing, showing, serving.getId())));
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returns true; the @Subscribe handler above gets events only while this activity is
        // registered with EventBus.
        return true;
    }

    /**
     * Reads the activity's msgList and serving directly, so it shows the current serving's name
     * and logo.
     */
    private class MessageAdapter extends ZYAdapter {

        MessageAdapter() {
            super(msgList, ServingMessageActivity1.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_personal_letter, null);
                // Hidden once when the row is inflated, because these rows show only text;
                // recycled rows keep them hidden.
                convertView.findViewById(R.id.ll_pics).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_send_status).setVisibility(View.GONE);
            }
            ServingMessage msg = (ServingMessage) msgList.get(position);
            // 服务号发出的消息用服务号的名称和图标
            boolean fromProvider = msg.getType() == ServingMessage.TYPE_FROM_PROVIDER;
            LoadImageUtil.loadImage(context, fromProvider ? serving.getLogo() : msg.getMakerFace(),
                    R.drawable.default_avatar, R.drawable.default_avatar,
                    (ImageView) convertView.findViewById(R.id.iv_avatar));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(fromProvider ? serving.getName() : msg.getMakerName());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.getContent());
            return convertView;
        }
    }
}
