/*
 * Shows one private-letter group as a chat. It loads the stored letters from the local database in
 * the background and resets the group's unread count. After that it keeps the list in step with
 * InsertOrUpdatePlMsgGroupAndPlMsgEvent posts over EventBus. Every send goes through one
 * PublishPersonalLetterHelper: text, voice, picked images, cloud files and resends alike. The
 * helper's group is swapped when an event carries a group with a different id or with a member
 * list. The screen's open and foreground state and its group id are posted as
 * UpdateIMRelatedActivityStatusEvent on create, resume, pause and destroy. The typed text is
 * restored from the draft cache on create and saved back on destroy.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.CloudFileActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.event.ClearPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.publlish.PublishPersonalLetterHelper;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私信会话：显示一个私信组的私信，发送文字、语音、图片和网盘文件，重发失败的私信，
 * 长按转发。推送到达的本组私信直接显示，不计入未读。
 */
public class PersonalLetterListActivity extends BaseHeaderActivity {

    /**
     * Can be replaced during the screen's life by the stored group or the server's group; the
     * helper and status must follow it.
     */
    private PLMessage plGroup;
    private PublishPersonalLetterHelper publishHelper;
    /**
     * Shared with the adapter as its data. It holds only PersonalLetter objects, because getView
     * casts every item.
     */
    private List<BaseModel> plList = new ArrayList<BaseModel>();
    private PersonalLetterAdapter adapter;
    private ListView lvPl;
    private EditText edtContent;
    private IMRelatedActivityStatus activityStatus;
    /**
     * Id returned by the image picker; picker results with any other requester id are ignored.
     */
    private long selectImageRequestId;
    private RecordVoiceView recordVoiceView;
    /**
     * Request id for the cloud file picker, taken from the clock when the picker opens.
     */
    private long selectCloudFileRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_letter_list);
        setHeaderRightTextRes(R.string.chatroom_info);

        // The intent must carry a PLMessage under pl_group.
        plGroup = (PLMessage) getIntent().getSerializableExtra("pl_group");
        // 从通讯录或用户页进来的单聊没有id，库中已有与此人的会话时沿用它
        if (plGroup.getGroupId() < 0 && plGroup.getType() == PLMessage.MESSAGE_TYPE_DUAL) {
            // Member ids are filled in before the comparison below, and the first stored group
            // equal to this one replaces it, bringing its real id.
            plGroup.setMemberIds(PublishPersonalLetterHelper.genMemberIdsByUnderlineForDualGroup(plGroup));
            for (PLMessage group : PLMsgGroupDao.getInstance().getAllPlGroups()) {
                if (group.equals(plGroup)) {
                    plGroup = group;
                    break;
                }
            }
        }
        setHeaderCenterTextStr(plGroup.getMembersNameString());

        // Marks the screen as open and in the foreground for this group id, so listeners know
        // which conversation is on screen.
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.PL, true, true,
                plGroup.getGroupId());
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        lvPl = (ListView) findViewById(R.id.lv_pl);
        adapter = new PersonalLetterAdapter();
        lvPl.setAdapter(adapter);
        edtContent = (EditText) findViewById(R.id.edt_content);
        // Bound to the group as it stands now; it is rebound in the event handler if the group is
        // replaced.
        publishHelper = new PublishPersonalLetterHelper(this, plGroup);
        publishHelper.setEdtContent(edtContent);

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.iv_add_pic).setOnClickListener(this);
        findViewById(R.id.iv_add_cloud_file).setOnClickListener(this);
        recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);
        // Links the voice recorder to the record button; a finished recording goes to sendVoice.
        recordVoiceView.setup(findViewById(R.id.btn_record));
        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {
            @Override
            public void onPreRecord() {
            }

            @Override
            public void onPostRecord() {
            }

            @Override
            public void onRecordFinshed(int recordDuration, File recordFile) {
                sendVoice(recordDuration, recordFile);
            }
        });

        // The draft is keyed by the group draft category and the group id, so a group still
        // without a server id reads the draft under its temporary id.
        edtContent.setText(AppLocalCache.getMessageCache(
                PLMessage.MessageGroupDraftCategory.PL_GROUP.getValue(), plGroup.getGroupId()));
        loadLetters();
    }

    private void loadLetters() {
        // Captured once, so the background work reads the group that was current when loading
        // started.
        final int groupId = plGroup.getGroupId();
        new EasyLocalTask<Void, List<PersonalLetter>>() {
            @Override
            protected List<PersonalLetter> doInBackground(Void... params) {
                // The unread count is reset before the letters are read, both off the main thread.
                PLMsgGroupDao.getInstance().resetUnreadCount(groupId);
                return PLMsgDao.getInstance().getPersonalLetters(groupId);
            }

            @Override
            protected void onPostExecute(List<PersonalLetter> result) {
                // Replaces the whole list. Selecting position size, one past the last row, scrolls
                // to the end.
                plList.clear();
                plList.addAll(result);
                adapter.notifyDataSetChanged();
                lvPl.setSelection(plList.size());
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send:
                // Text made only of spaces is rejected with a toast before the helper is called.
                if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
                    App.Logger.t(this, R.string.please_input_content);
                    return;
                }
                publishHelper.publish();
                break;
            case R.id.iv_add_pic:
                // Passes a copy of the helper's already-added images as the preselection and keeps
                // the returned id to match the result.
                selectImageRequestId = SelectImageUtil.selectImageMultiple(this, new ArrayList<>(publishHelper.getAddedTempImagelist()));
                break;
            case R.id.iv_add_cloud_file:
                // The picker result must echo this exact timestamp to be accepted.
                selectCloudFileRequestId = System.currentTimeMillis();
                CloudFileActivity.startForSelectFile(this, null, selectCloudFileRequestId);
                break;
        }
    }

    @Override
    protected void onClickHeaderRight() {
        // Opens the member screen for the current group, which may already be the server's
        // version.
        Intent intent = new Intent(this, PlMessageMembersActivity.class);
        intent.putExtra("pl_group", plGroup);
        startActivity(intent);
    }

    private void sendVoice(int duration, File file) {
        ZYAudio audio = new ZYAudio();
        // The file prefix marks the audio URL as a local path.
        audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + file.getAbsolutePath());
        audio.setDuration(duration);
        audio.setFileName(file.getName());
        // The audio is attached to the helper first; publish then sends it as a letter.
        publishHelper.setAudioFile(audio);
        publishHelper.publish();
    }

    /**
     * 重发一条失败的私信（先确认）
     */
    public void resend(PersonalLetter pl) {
        publishHelper.publish(pl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleEvent(OnSelectImageMultipleEvent event) {
        // Ignores picks made for another screen and empty picks.
        if (event.getRequesterId() != selectImageRequestId || event.getImageList().isEmpty()) {
            return;
        }
        // The helper's list is replaced, not appended to, so earlier picks are not sent again; the
        // images go out at once without the send button.
        publishHelper.getAddedTempImagelist().clear();
        publishHelper.getAddedTempImagelist().addAll(event.getImageList());
        publishHelper.publish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCloudFileEvent(OnSelectedCloudFileOkEvent event) {
        if (event.getRequestId() != selectCloudFileRequestId || event.getSelectedCloudFileList().isEmpty()) {
            return;
        }
        // 一条私信只带一个网盘文件，多选时逐个发送
        for (CloudNode node : event.getSelectedCloudFileList()) {
            publishHelper.setCloudFile(node);
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
        PLMessage group = event.getPlMessage();
        // Only events for this group, by PLMessage.equals, are handled; a null group is ignored.
        if (group == null || !plGroup.equals(group)) {
            return;
        }
        // An exit action closes the screen before any list update is applied.
        if (event.getExtraAction() == ExtraAction.EXIT_PL_GROUP) {
            finish();
            return;
        }
        // 新会话在服务器建立后换成正式的组
        if (plGroup.getGroupId() != group.getGroupId() || group.getMemberList() != null) {
            plGroup = group;
            publishHelper.setPlMessage(plGroup);
            activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.PL, true,
                    activityStatus.isInForeground(), plGroup.getGroupId());
            EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
            setHeaderCenterTextStr(plGroup.getMembersNameString());
        }
        PersonalLetter pl = event.getPersonalLetter();
        if (pl != null) {
            // A letter already present by PersonalLetter.equals is replaced in place; otherwise it
            // is appended, and the list scrolls to the end either way.
            int index = plList.indexOf(pl);
            if (index != -1) {
                plList.set(index, pl);
            } else {
                plList.add(pl);
            }
            adapter.notifyDataSetChanged();
            lvPl.setSelection(plList.size());
        }
        // An optional prompt from the event is shown as a toast after the list update.
        if (!TextUtils.isEmpty(event.getPromptMessage())) {
            App.Logger.t(this, event.getPromptMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearPlMsgEvent(ClearPlMsgEvent event) {
        // Clears only when the cleared group is this one; nothing is reloaded from the database.
        if (plGroup.equals(event.getPlGroup())) {
            plList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAboutPersonalLetterActivityEvent(CloseAboutPersonalLetterActivityEvent event) {
        // Closes whatever group is shown.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    protected void onPause() {
        // The background state is posted before the base class pauses.
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Marks the screen closed. The draft is then saved under the group id current now, which
        // may differ from the id it was restored under if the group was swapped. Listeners are
        // told a draft was cached.
        activityStatus.setOpen(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        AppLocalCache.saveMessageCache(
                PLMessage.MessageGroupDraftCategory.PL_GROUP.getValue(), plGroup.getGroupId(),
                edtContent.getText().toString().trim());
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // the record button's microphone prompt: a refusal shows the recorder's explanation
        recordVoiceView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Row adapter over plList. Rows are recycled, so every view and listener in a row is set or
     * cleared on each bind.
     */
    private class PersonalLetterAdapter extends ZYAdapter {

        PersonalLetterAdapter() {
            super(plList, PersonalLetterListActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_personal_letter, null);
            }
            final PersonalLetter pl = (PersonalLetter) plList.get(position);
            LoadImageUtil.loadImage(context, pl.getFromFace(), R.drawable.default_avatar, R.drawable.default_avatar,
                    (ImageView) convertView.findViewById(R.id.iv_avatar));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(pl.getFromUname());
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            tvContent.setText(pl.getContent());
            // A recycled row may still hold a voice or file listener, so it is cleared before the
            // checks below add one back.
            tvContent.setOnClickListener(null);

            final ZYAudio audio = pl.getAudio();
            // A voice letter shows its duration instead of the text. The cloud file check runs
            // after this one, so a letter with both shows the file name and opens the file.
            if (audio != null) {
                tvContent.setText(getString(R.string.voice_duration, audio.getDuration()));
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any change in playback state redraws the whole list.
                        ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
                            @Override
                            public void onAudioStatusChange(ZYAudio audio) {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
            final CloudNode cloudFile = pl.getCloudFile();
            if (cloudFile != null) {
                tvContent.setText(cloudFile.getName());
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonOperation.openCloudFile(context, getSimpleLoadingView(), cloudFile);
                    }
                });
            }
            LinearLayout llPics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
            // Picture views from the row's previous letter are removed before this letter's
            // pictures are added.
            llPics.removeAllViews();
            int size = getResources().getDimensionPixelSize(R.dimen.pl_pic_size);
            for (AttachPic pic : pl.getAttachPictures()) {
                ImageView iv = new ImageView(context);
                llPics.addView(iv, new LinearLayout.LayoutParams(size, size));
                // Read right after adding, this is the picture's own index: the third picture gets
                // 2, and the browser opens on it.
                final int index = llPics.getChildCount() - 1;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageBrowserActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("pics", pl.getAttachPictures());
                        startActivity(intent);
                    }
                });
                LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
                        R.drawable.default_attach_image, iv);
            }
            // Rows without pictures hide the strip entirely.
            llPics.setVisibility(pl.getAttachPictures().isEmpty() ? View.GONE : View.VISIBLE);

            // 发送中 2，失败 1：失败的可点击重发
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_send_status);
            if (pl.getSendStatus() == 1) {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.send_failure_click_resend);
                tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resend(pl);
                    }
                });
            } else if (pl.getSendStatus() == 2) {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.sending);
                // A recycled row that showed a failed letter would otherwise still resend that
                // letter when tapped.
                tvStatus.setOnClickListener(null);
            } else {
                tvStatus.setVisibility(View.GONE);
            }

            // 长按转发给其他人
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Letters with a message id of 0 or below cannot be forwarded. Returning false
                    // leaves the long press unconsumed.
                    if (pl.getMessageId() <= 0) {
                        return false;
                    }
                    Intent intent = new Intent(context, CreateMessageActivity.class);
                    intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 61);
                    intent.putExtra("personal_letter", pl);
                    startActivity(intent);
                    return true;
                }
            });
            return convertView;
        }
    }
}
