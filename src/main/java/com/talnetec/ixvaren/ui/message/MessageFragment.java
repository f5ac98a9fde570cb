/*
 * Shows the message tab's list of conversations and keeps its badge count in step. loadGroups
 * reads each kind of conversation from the local DAOs off the main thread and replaces groupList.
 * Event handlers either patch a single personal-letter group in place or reload everything. Every
 * change ends in updateViews, which sorts, redraws and posts UpdateOneMainTabViewEvent, so the
 * main screen can ask getNewMessageCount again. groupList is the shared state: the adapter, the
 * click handler and the count all read it by position or in full.
 */
package com.talnetec.ixvaren.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.NoticeCenter;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.message.event.ClearPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateNoticeCenterMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.ixvaren.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.ixvaren.ui.message.meeting.MeetingMessageActivity1;
import com.talnetec.ixvaren.ui.message.notice_center.NoticeCenterMessageListActivity;
import com.talnetec.ixvaren.ui.message.osr.OneStepRelationMessageListActivity;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.ixvaren.ui.message.search.SearchActivity;
import com.talnetec.ixvaren.ui.message.serving.ServingMessageActivity1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息标签页：私信、会议、服务号、一步关联和通知中心的会话列表，最近的在前，带未读数。推送到达、本地发送、改名、退出等都通过
 * InsertOrUpdatePlMsgGroupAndPlMsgEvent 更新列表，并刷新底部标签上的未读数。
 */
public class MessageFragment extends BaseMainTabFragment implements View.OnClickListener {

    /**
     * Every element is a MessageGroup; the click handler, the count and getView all cast to it.
     */
    private List<BaseModel> groupList = new ArrayList<BaseModel>();
    /**
     * Null until onActivityCreated, so updateViews skips drawing for events that arrive earlier.
     */
    private MessageGroupAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_message;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.iv_create_message).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_left)).setText(R.string.search);
        findViewById(R.id.header_left).setOnClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        ListView lv = (ListView) findViewById(R.id.lv_message_group);
        adapter = new MessageGroupAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into groupList because this ListView has no header
                // rows.
                openGroup((MessageGroup) groupList.get(position));
            }
        });
        loadGroups();
    }

    private void loadGroups() {
        new EasyLocalTask<Void, List<MessageGroup>>() {
            @Override
            protected List<MessageGroup> doInBackground(Void... params) {
                // 私信、会议、服务号、一步关联，有通知时再加通知中心
                List<MessageGroup> groups = new ArrayList<MessageGroup>(PLMsgGroupDao.getInstance().getAllPlGroups());
                groups.addAll(MeetingDao.getInstance().getAll());
                groups.addAll(ServingDao.getInstance().getAll());
                groups.addAll(OneStepRelationDao.getInstance().getAll());
                if (NoticeCenterMessageDao.getInstance().getLatest() != null) {
                    groups.add(NoticeCenter.getInstance());
                }
                return groups;
            }

            @Override
            protected void onPostExecute(List<MessageGroup> result) {
                // The whole list is replaced in one step on the main thread, so the adapter never
                // sees a half-built list.
                groupList.clear();
                groupList.addAll(result);
                updateViews();
            }
        }.execute();
    }

    private void openGroup(MessageGroup group) {
        // Counts are cleared before opening, so the badge drops at once; resetNewMessageCache runs
        // on the main thread here, unlike in clearNewMessage.
        group.resetNewMessageCount();
        group.resetNewMessageCache();
        updateViews();
        if (group instanceof PLMessage) {
            Intent intent = new Intent(getActivity(), PersonalLetterListActivity.class);
            // Each kind of conversation is passed under its own extra key; the notice center needs
            // none, being a single shared instance.
            intent.putExtra("pl_group", group);
            startActivity(intent);
        } else if (group instanceof Meeting) {
            startActivity(new Intent(getActivity(), MeetingMessageActivity1.class).putExtra("meeting", group));
        } else if (group instanceof Serving) {
            startActivity(new Intent(getActivity(), ServingMessageActivity1.class).putExtra("serving", group));
        } else if (group instanceof OneStepRelation) {
            startActivity(new Intent(getActivity(), OneStepRelationMessageListActivity.class)
                    .putExtra("one_step_relation", group));
        } else if (group instanceof NoticeCenter) {
            startActivity(new Intent(getActivity(), NoticeCenterMessageListActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_create_message) {
            Intent intent = new Intent(getActivity(), CreateMessageActivity.class);
            // Opens the compose screen with action code 57.
            intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 57);
            startActivity(intent);
        } else if (v.getId() == R.id.header_left) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    /**
     * 排序、刷新列表，并让主界面刷新消息标签的未读数
     */
    private void updateViews() {
        // The order comes from MessageGroup's own compareTo, so entries appended by handlers move
        // into place here.
        Collections.sort(groupList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // tvEmpty is set in the same method as adapter, so it is non-null whenever adapter is.
            tvEmpty.setVisibility(groupList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Posted on every update, even before the view exists, so the tab badge always follows the
        // list.
        EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.MESSAGE));
    }

    @Override
    public int getNewMessageCount() {
        int count = 0;
        for (BaseModel bm : groupList) {
            MessageGroup group = (MessageGroup) bm;
            // Muted conversations do not add to the badge. Example: 3 unread in an open group and
            // 5 in a muted one give 3.
            if (group.notificationIsOpened()) {
                count += group.getNewMessageCount();
            }
        }
        return count;
    }

    /**
     * 拖动标签上的未读数清除：全部会话标为已读
     */
    public void clearNewMessage() {
        // A copy is taken, so the background loop is not affected by handlers changing groupList
        // meanwhile.
        final List<BaseModel> groups = new ArrayList<BaseModel>(groupList);
        for (BaseModel bm : groups) {
            ((MessageGroup) bm).resetNewMessageCount();
        }
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // 每类会话的未读数各存在自己的表里（通知中心直接读库）
                for (BaseModel bm : groups) {
                    ((MessageGroup) bm).resetNewMessageCache();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Redraws again after the cached counts are stored.
                updateViews();
            }
        }.execute();
        updateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
        PLMessage group = event.getPlMessage();
        if (group == null) {
            return;
        }
        // Finding the existing entry depends on PLMessage's equals; a group that matches no entry
        // is treated as new.
        int index = groupList.indexOf(group);
        if (event.getExtraAction() == ExtraAction.EXIT_PL_GROUP) {
            if (index != -1) {
                // Leaving a group removes it only if it is listed; otherwise the event just
                // triggers a redraw.
                groupList.remove(index);
            }
        } else {
            // 未读数以本地库为准（推送处理时已累加）
            group.setNewMessageCount(PLMsgGroupDao.getInstance().getUnreadCount(group.getGroupId()));
            if (index != -1) {
                // The event's object replaces the listed one, so later reads see its latest
                // fields.
                groupList.set(index, group);
            } else {
                // A new group is appended, and updateViews then sorts it into place.
                groupList.add(group);
            }
        }
        updateViews();
    }

    /** 会议、服务号、一步关联和通知中心的变化：重新读出本地的会话 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
        // These four handlers rebuild the whole list instead of patching it, so personal letters
        // are reread too.
        loadGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateServingAndServingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event) {
        loadGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateOneStepRelationAndMessageEvent(InsertOrUpdateOneStepRelationAndMessageEvent event) {
        loadGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateNoticeCenterMessageEvent(InsertOrUpdateNoticeCenterMessageEvent event) {
        loadGroups();
    }

    /** 会话草稿或提醒开关变了：重画列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCachedMessageDraftEvent(OnCachedMessageDraftEvent event) {
        updateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearPlMsgEvent(ClearPlMsgEvent event) {
        // Only a listed group is replaced; an unknown group is ignored without a redraw.
        int index = groupList.indexOf(event.getPlGroup());
        if (index != -1) {
            groupList.set(index, event.getPlGroup());
            updateViews();
        }
    }

    private class MessageGroupAdapter extends ZYAdapter {

        MessageGroupAdapter() {
            // Built with groupList and the hosting activity; getView below reads groupList
            // directly by position.
            super(groupList, MessageFragment.this.getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set on each call, including both branches of
            // the count's visibility, and no earlier row's state is carried over.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_message_group, null);
            }
            MessageGroup group = (MessageGroup) groupList.get(position);
            LoadImageUtil.loadImage(context, group.getGroupIcon(), R.drawable.default_avatar,
                    R.drawable.default_avatar, (ImageView) convertView.findViewById(R.id.iv_icon));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(group.getGroupTitle());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(group.getLatestMessageContent());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    DatetimeUtil.convertDateTime(group.getModifyTime()));
            // 发送失败的会话在内容前显示失败标记
            convertView.findViewById(R.id.iv_send_failure).setVisibility(
                    group.getLatestMessageSendStatus() == 1 ? View.VISIBLE : View.GONE);
            TextView tvCount = (TextView) convertView.findViewById(R.id.tv_new_count);
            if (group.getNewMessageCount() > 0) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(group.getNewMsgCountString());
                // The selected state marks the count of a muted conversation.
                tvCount.setSelected(!group.notificationIsOpened());
            } else {
                tvCount.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
