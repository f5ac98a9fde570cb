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
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.message.event.ClearPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息标签页：私信会话列表，最近的在前，带未读数。推送到达、本地发送、改名、退出等都通过
 * InsertOrUpdatePlMsgGroupAndPlMsgEvent 更新列表，并刷新底部标签上的未读数。
 */
public class MessageFragment extends BaseMainTabFragment implements View.OnClickListener {

    private List<BaseModel> groupList = new ArrayList<BaseModel>();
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
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        ListView lv = (ListView) findViewById(R.id.lv_message_group);
        adapter = new MessageGroupAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGroup((MessageGroup) groupList.get(position));
            }
        });
        loadGroups();
    }

    private void loadGroups() {
        new EasyLocalTask<Void, List<PLMessage>>() {
            @Override
            protected List<PLMessage> doInBackground(Void... params) {
                return PLMsgGroupDao.getInstance().getAllPlGroups();
            }

            @Override
            protected void onPostExecute(List<PLMessage> result) {
                groupList.clear();
                groupList.addAll(result);
                updateViews();
            }
        }.execute();
    }

    private void openGroup(MessageGroup group) {
        if (group instanceof PLMessage) {
            group.resetNewMessageCount();
            group.resetNewMessageCache();
            updateViews();
            Intent intent = new Intent(getActivity(), PersonalLetterListActivity.class);
            intent.putExtra("pl_group", group);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_create_message) {
            Intent intent = new Intent(getActivity(), CreateMessageActivity.class);
            intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 57);
            startActivity(intent);
        }
    }

    /**
     * 排序、刷新列表，并让主界面刷新消息标签的未读数
     */
    private void updateViews() {
        Collections.sort(groupList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            tvEmpty.setVisibility(groupList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.MESSAGE));
    }

    @Override
    public int getNewMessageCount() {
        int count = 0;
        for (BaseModel bm : groupList) {
            MessageGroup group = (MessageGroup) bm;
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
        for (BaseModel bm : groupList) {
            ((MessageGroup) bm).resetNewMessageCount();
        }
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PLMsgGroupDao.getInstance().resetAllUnreadCount();
                return null;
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
        int index = groupList.indexOf(group);
        if (event.getExtraAction() == ExtraAction.EXIT_PL_GROUP) {
            if (index != -1) {
                groupList.remove(index);
            }
        } else {
            // 未读数以本地库为准（推送处理时已累加）
            group.setNewMessageCount(PLMsgGroupDao.getInstance().getUnreadCount(group.getGroupId()));
            if (index != -1) {
                groupList.set(index, group);
            } else {
                groupList.add(group);
            }
        }
        updateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearPlMsgEvent(ClearPlMsgEvent event) {
        int index = groupList.indexOf(event.getPlGroup());
        if (index != -1) {
            groupList.set(index, event.getPlGroup());
            updateViews();
        }
    }

    private class MessageGroupAdapter extends ZYAdapter {

        MessageGroupAdapter() {
            super(groupList, MessageFragment.this.getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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
                tvCount.setSelected(!group.notificationIsOpened());
            } else {
                tvCount.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
