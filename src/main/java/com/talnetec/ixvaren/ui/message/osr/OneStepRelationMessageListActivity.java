/*
 * Shows the messages of one one-step relation, handed in as the "one_step_relation" extra, in a
 * list backed by msgList, which the inner adapter reads directly. On create, a task resets the
 * relation's unread count and loads local messages, falling back to the server. New and updated
 * messages arrive as InsertOrUpdateOneStepRelationAndMessageEvent and are merged into the same
 * list on the main thread. Sending and resending go through PublishOneStepRelationMessageHelper.
 */
package com.talnetec.ixvaren.ui.message.osr;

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
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.OneStepRelationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.OneStepRelationMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.OneStepRelationMessage;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ClearRelationMsgEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.message.publlish.PublishOneStepRelationMessageHelper;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一步关联的会话：本地没有消息时从服务器取；发文字消息（经发布任务）；长按消息转发；右上角进入成员和设置。
 * 在前台时告诉推送服务正在看这个会话。
 */
public class OneStepRelationMessageListActivity extends BaseHeaderActivity {
    /**
     * Read from the intent in onCreate, and later steps use its id, so a missing extra fails at
     * the first getName call.
     */
    private OneStepRelation relation;
    /**
     * MessageAdapter is built over this same list, so changes here show up after
     * notifyDataSetChanged.
     */
    private final List<BaseModel> msgList = new ArrayList<BaseModel>();
    private ListView lvMessages;
    private MessageAdapter adapter;
    private PublishOneStepRelationMessageHelper publishHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving_message);
        relation = (OneStepRelation) getIntent().getSerializableExtra("one_step_relation");
        setHeaderCenterTextStr(relation.getName());
        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        lvMessages = (ListView) findViewById(R.id.lv_messages);
        findViewById(R.id.btn_send).setOnClickListener(this);
        // The helper gets the edit box before any send happens, because onClick reads the text
        // back through getEdtContent.
        publishHelper = new PublishOneStepRelationMessageHelper(this, relation);
        publishHelper.setEdtContent((EditText) findViewById(R.id.edt_content));
        adapter = new MessageAdapter();
        lvMessages.setAdapter(adapter);
        loadMessages();
    }

    private void loadMessages() {
        new BizDataAsyncTask<List<OneStepRelationMessage>>(getSimpleLoadingView()) {
            @Override
            protected List<OneStepRelationMessage> doExecute() throws ZYException, BizFailure {
                OneStepRelationDao.getInstance().resetUnreadCount(relation.getId());
                List<OneStepRelationMessage> list = OneStepRelationMessageDao.getInstance()
                        .getOneStepRelationMessages(relation.getId());
                // 本地没有消息时从服务器获取并保存
                if (list.isEmpty()) {
                    // Each fetched message is saved one at a time, so the next load finds a
                    // non-empty local list and skips the server.
                    list = OneStepRelationBiz.retrieveMessages(relation.getId(), relation.getName());
                    for (OneStepRelationMessage msg : list) {
                        OneStepRelationMessageDao.getInstance().insertOrUpdateOneStepRelationMessage(msg);
                    }
                }
                return list;
            }

            @Override
            protected void onExecuteSucceeded(List<OneStepRelationMessage> data) {
                // The list is replaced rather than appended to, so a reload does not duplicate
                // rows.
                msgList.clear();
                msgList.addAll(data);
                adapter.notifyDataSetChanged();
                lvMessages.setSelection(msgList.size());
            }
        }.execute();
    }

    @Override
    protected void onClickHeaderRight() {
        // Opens OneStepRelationMembersActivity with the same relation under the same extra key
        // this screen was started with.
        Intent intent = new Intent(this, OneStepRelationMembersActivity.class);
        intent.putExtra("one_step_relation", relation);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_send) {
            // The text is trimmed, so whitespace-only input counts as empty: it is reported
            // through App.Logger.t and nothing is published.
            if (publishHelper.getEdtContent().getText().toString().trim().length() == 0) {
                App.Logger.t(this, R.string.please_input_content);
                return;
            }
            // The no-argument form handles new input, while the adapter's resend path calls
            // publish(msg) with the failed message.
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateOneStepRelationAndMessageEvent(InsertOrUpdateOneStepRelationAndMessageEvent event) {
        OneStepRelationMessage msg = event.getMessage();
        // Skips events that carry no message or belong to another relation; ids are compared with
        // equals, not ==.
        if (msg == null || !relation.getId().equals(msg.getRelationId())) {
            return;
        }
        // An existing row is replaced in place, so an updated message takes the place of its
        // earlier version instead of appearing twice.
        int index = indexOf(msg);
        if (index == -1) {
            msgList.add(msg);
        } else {
            msgList.set(index, msg);
        }
        adapter.notifyDataSetChanged();
        lvMessages.setSelection(msgList.size());
    }

    /**
     * 按消息id或本地临时id找到同一条消息
     */
    private int indexOf(OneStepRelationMessage msg) {
        // A positive message id matches a row with the same message id, and a negative cache id
        // matches a row with the same cache id. For example, a pending row with message id 0 and
        // cache id -3 is replaced by an update with message id 57 and cache id -3: 57 finds no
        // row, but -3 does. If the message id and cache id are both zero, nothing matches and the
        // message is appended.
        for (int i = 0; i < msgList.size(); i++) {
            OneStepRelationMessage m = (OneStepRelationMessage) msgList.get(i);
            if ((msg.getMessageId() > 0 && m.getMessageId() == msg.getMessageId())
                    || (msg.getCacheMessageId() < 0 && m.getCacheMessageId() == msg.getCacheMessageId())) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRelationMsgEvent(ClearRelationMsgEvent event) {
        // Empties the in-memory list and redraws the empty adapter.
        msgList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the reported status flips back whenever the activity leaves the
        // foreground.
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
        // Posts an OSR status carrying the relation id; the same showing value fills both boolean
        // arguments.
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(new IMRelatedActivityStatus(
                IMRelatedActivityStatus.IMRelatedActivity.OSR, showing, showing, relation.getId())));
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Opts this activity in to the base class's event-bus handling, which the two @Subscribe
        // handlers need in order to receive events.
        return true;
    }

    private class MessageAdapter extends ZYAdapter {

        MessageAdapter() {
            super(msgList, OneStepRelationMessageListActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_personal_letter, null);
                // Pictures are hidden once, when the view is inflated; this adapter never shows
                // them, so recycled views keep that state.
                convertView.findViewById(R.id.ll_pics).setVisibility(View.GONE);
            }
            final OneStepRelationMessage msg = (OneStepRelationMessage) msgList.get(position);
            LoadImageUtil.loadImage(context, msg.getFromFace(), R.drawable.default_avatar, R.drawable.default_avatar,
                    (ImageView) convertView.findViewById(R.id.iv_avatar));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(msg.getFromUname());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.getContent());

            // 发送中 2，失败 1：失败的可点击重发
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_send_status);
            if (msg.getSendStatus() == 1) {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.send_failure_click_resend);
                tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishHelper.publish(msg);
                    }
                });
            } else if (msg.getSendStatus() == 2) {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.sending);
                // Clears a resend listener that a recycled view may carry over from a failed row.
                tvStatus.setOnClickListener(null);
            } else {
                tvStatus.setVisibility(View.GONE);
            }

            // 长按转发给其他人
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only messages with a positive message id can be forwarded; returning false
                    // leaves the long press unconsumed.
                    if (msg.getMessageId() <= 0) {
                        return false;
                    }
                    Intent intent = new Intent(context, CreateMessageActivity.class);
                    intent.putExtra(AppConfig.ActionCode.ACTION_KEY,
                            AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_TRANSPOND_ONESTEPRELATION);
                    // The message itself is passed under the "one_step_relation" key, and the
                    // transpond action code tells CreateMessageActivity which flow to run.
                    intent.putExtra("one_step_relation", msg);
                    startActivity(intent);
                    return true;
                }
            });
            return convertView;
        }
    }
}
