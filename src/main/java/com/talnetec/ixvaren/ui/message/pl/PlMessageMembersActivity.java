/*
 * Shows the settings screen of a private-letter group. The screen has a grid of member avatars
 * followed by action cells, the group title, a per-group notification switch, and actions to
 * rename the group, clear its history, leave it or remove members. The group and organization
 * arrive as serializable intent extras. onCreate uses the group's id, type and creator to decide
 * which controls are visible and whether members may be removed. Removing, clearing and leaving
 * each run a BizDataAsyncTask that calls PersonalLetterBiz and/or the local DAOs off the UI
 * thread, then posts an EventBus event on success. Group update events refresh this screen's title
 * and member grid, and a close event finishes it.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ClearPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlMessageMembersActivity extends BaseHeaderActivity {
    /**
     * True only when the current user created the group, the group id is non-negative and the type
     * is not 1. It decides whether the grid gets a second trailing cell for removing members.
     */
    private boolean allowKickMember = false;
    private Organization organization;
    /**
     * Replaced by the server's copy after a successful kick and by matching update events, so
     * later rename, clear and leave actions use the latest group state.
     */
    private PLMessage plGroup;
    BizDataAsyncTask<Void> clearTask;
    BizDataAsyncTask<Void> exitTask;
    private TextView tvTitle;
    /**
     * Same list object that plGroup.getMemberList() returned at creation. Kicks and change-member
     * events mutate it in place, and grid positions below its size index straight into it.
     */
    private ArrayList<User> members;
    private GridView gvMembers;
    private PLMsgDao plMsgDao = PLMsgDao.getInstance();
    private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();
    BizDataAsyncTask<PersonalLetterStruct> kickTask = null;
    private TextView tvGroupMemberNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_msg_members);
        setHeaderCenterTextRes(R.string.chatroom_info);

        Intent intent = getIntent();
        organization = (Organization) intent.getSerializableExtra("organization");
        plGroup = (PLMessage) intent.getSerializableExtra("pl_group");

        LinearLayout llOperation = (LinearLayout) findViewById(R.id.ll_operation);
        LinearLayout llChatroomName = (LinearLayout) findViewById(R.id.ll_chatroom_name);
        SwitchButton switchNotify = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
        // The stored state is applied before the listener is attached, so restoring it does not
        // save the value again or post an event.
        boolean if_notify = AppLocalCache.getPlMessageIfNotify(plGroup.getGroupId());
        switchNotify.setChecked(if_notify);
        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLocalCache.savePlMessageIfNotify(plGroup.getGroupId(), isChecked);
                // The event carries no group id, so subscribers only learn that some group's
                // notification setting changed.
                EventBus.getDefault().post(new OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent());
            }
        });
        Button btnDelAndExit = (Button) findViewById(R.id.btn_del_and_exit);
        // A negative group id hides the whole operation block. Type 1 keeps the clear-history row
        // but hides rename and leave, so only other types attach click handlers to those two
        // views.
        if (plGroup.getGroupId() < 0) {
            llOperation.setVisibility(View.GONE);
        } else {
            if (plGroup.getType() == 1) {
                llChatroomName.setVisibility(View.GONE);
                btnDelAndExit.setVisibility(View.GONE);
                findViewById(R.id.v_divider_2).setVisibility(View.GONE);
            } else {
                llChatroomName.setOnClickListener(this);
                btnDelAndExit.setOnClickListener(this);
            }
        }
        findViewById(R.id.tv_clean_chat_log).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_chatroom_name);
        gvMembers = (GridView) findViewById(R.id.gv_members);
        String title = plGroup.getTitle();
        // The literal string "null" is treated the same as a missing title and shows the unnamed
        // label.
        if (title == null || title.equals("null"))
            tvTitle.setText(R.string.unnaming);
        else {
            tvTitle.setText(title);
        }

        // Example: creator viewing a type-2 group with id 15 gets true; the same creator viewing a
        // type-1 group, or any user with a negative id, gets false.
        if (plGroup.getGroupId() < 0) {
            allowKickMember = false;
        } else if (plGroup.getCreatorUid() == App.getCurrentUser().getId() && plGroup.getType() != 1) {
            allowKickMember = true;
        } else {
            allowKickMember = false;
        }
        members = plGroup.getMemberList();
        adapter = new MsgMemberAdapter();
        gvMembers.setAdapter(adapter);
        // Positions follow the adapter layout: 0 to size-1 are members, size is the add cell,
        // size+1 is the remove cell, and anything beyond that is empty. With 3 members, tapping 3
        // opens CreateMessageActivity with action code 58, or leaves delete mode. Tapping 4 opens
        // PersonalLetterDeleteMembersActivity, and tapping 1 kicks that member in delete mode or
        // otherwise opens their profile.
        gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int membersSize = members.size();
                if (position == membersSize) {
                    if (!isDeleteMode) {
                        Intent intent = new Intent(PlMessageMembersActivity.this, CreateMessageActivity.class);
                        intent.putExtra("organization", organization);
                        intent.putExtra("pl_group", plGroup);
                        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 58);
                        startActivity(intent);
                    } else {
                        isDeleteMode = false;
                        adapter.notifyDataSetChanged();
                    }
                } else if (position == membersSize + 1) {
                    Intent intent = new Intent(PlMessageMembersActivity.this, PersonalLetterDeleteMembersActivity.class);
                    intent.putExtra("pl_group", plGroup);
                    startActivity(intent);
                } else if (position > membersSize + 1) {
                    if (isDeleteMode) {
                        isDeleteMode = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (isDeleteMode) {
                        // In delete mode a member tap removes that member instead of opening the
                        // profile.
                        kickMember(members.get(position));
                    } else {
                        CommonOperation.showUserInfo(PlMessageMembersActivity.this, members.get(position).getId());
                    }
                }
            }
        });

        //显示群成员人数；
        tvGroupMemberNumber = (TextView) findViewById(R.id.tv_group_member_number);
        // Uses the members list as passed in; it is rewritten after kicks and change-member
        // events.
        tvGroupMemberNumber.setText(getString(R.string.chatroom_all_member_number, members.size()));

        // INVISIBLE keeps the grid's space in the layout while hiding it for type-3 groups.
        if (plGroup.getType() == 3) {
            gvMembers.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The rename and leave cases are reachable only when onCreate attached this listener,
        // meaning a non-negative id and a type other than 1.
        switch (v.getId()) {
            case R.id.ll_chatroom_name:
                modifyTitle();
                break;
            case R.id.btn_del_and_exit:
                exit();
                break;
            case R.id.tv_clean_chat_log:
                clearPls();
                break;
        }
    }

    /**
     * Lays out members first, then the add cell and, for group creators, the remove cell. The
     * click listener in onCreate decodes positions with the same layout.
     */
    private class MsgMemberAdapter extends BaseAdapter {
        private int imageWidth;

        public MsgMemberAdapter() {
            super();
            // Sized so four square cells fit across after subtracting 4 × 16 dp. Example: a 1080
            // px screen at 3 px per dp gives (1080 − 192) / 4 = 222 px.
            imageWidth = (App.getScreenWidth() - DensityUtil.dip2px(PlMessageMembersActivity.this, 4 * 16)) / 4;
        }

        @Override
        public int getCount() {
            // Members plus one add cell, plus a remove cell when kicking is allowed. Type-1 groups
            // drop the last cell when canCreateMultimpleConversation() is false. Example: 5
            // members viewed by the creator gives 7 cells; a type-1 group gives 5 + 1 − 1 = 5,
            // members only.
            int size = members.size();
            if (allowKickMember) {
                size += 2;
            } else {
                size += 1;
            }
            if (plGroup.getType() == 1 && !CommonOperation.canCreateMultimpleConversation()) {
                size -= 1;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgMemberViewHolder holder;
            // The avatar container is built in code as a square of imageWidth with a 7 dp margin
            // and inserted at index 0 of the inflated row. The delete badge is added after the
            // avatar, so it draws on top.
            if (convertView == null) {
                holder = new MsgMemberViewHolder();
                convertView = View.inflate(PlMessageMembersActivity.this, R.layout.item_msg_member_window, null);
                RelativeLayout imgLayout = new RelativeLayout(PlMessageMembersActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                int margin = DensityUtil.dip2px(PlMessageMembersActivity.this, 7);
                layoutParams.setMargins(margin, margin, margin, margin);
                imgLayout.setLayoutParams(layoutParams);
                holder.ivAvatar = new ImageView(PlMessageMembersActivity.this);
                holder.ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                imgLayout.addView(holder.ivAvatar);
                holder.ivDel = new ImageView(PlMessageMembersActivity.this);
                holder.ivDel.setImageResource(R.drawable.delete_pic_click);
                imgLayout.addView(holder.ivDel);
                ((LinearLayout) convertView).addView(imgLayout, 0);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (MsgMemberViewHolder) convertView.getTag();
            }
            // The badge is set for every recycled cell here, and the branches below turn it off
            // again for non-member cells.
            if (isDeleteMode) {
                holder.ivDel.setVisibility(View.VISIBLE);
            } else {
                holder.ivDel.setVisibility(View.GONE);
            }
            int membersSize = members.size();
            if (position == membersSize) {       //添加成员按钮
                holder.tvName.setText("");
                holder.ivDel.setVisibility(View.GONE);
                if (isDeleteMode) {
                    // The add cell shows a different drawable in delete mode, where tapping it
                    // leaves delete mode instead of adding members.
                    LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + "2131232740", R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
                } else {
                    LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + "2131232115", R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
                }
            } else if (position == 1 + membersSize) {      //删除成员按钮
                holder.tvName.setText("");
                holder.ivDel.setVisibility(View.GONE);
                // In delete mode the remove cell is blanked so that only the member badges are
                // visible.
                if (isDeleteMode) {
                    holder.ivAvatar.setImageResource(R.drawable.transparent_image);
                } else {
                    if (allowKickMember) {
                        LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + "2131232146", R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
                    } else {
                        LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + "2131232740", R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
                    }
                }
            } else if (position > 1 + membersSize) {    //暂不用
                holder.tvName.setText("");
                holder.ivDel.setVisibility(View.GONE);
                holder.ivAvatar.setImageResource(R.drawable.transparent_image);
            } else {
                User user = members.get(position);
                // The face URL loads through LoadImageUtil, which falls back to the default avatar
                // while loading and on error.
                LoadImageUtil.loadImage(PlMessageMembersActivity.this, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
                holder.tvName.setText(user.getUserName());
            }
            return convertView;
        }

        private class MsgMemberViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            ImageView ivDel;
        }
    }


    private MsgMemberAdapter adapter;
    /**
     * When true, member taps kick instead of opening profiles, and badges show on member cells.
     * Tapping any non-member cell except the remove cell resets it to false.
     */
    private boolean isDeleteMode;

    private void kickMember(final User user) {
        // The current user cannot remove themselves; a toast is shown and no request is sent.
        if (user.getId() == App.getCurrentUser().getId()) {
            App.Logger.t(this, R.string.can_not_kick_yourself);
            return;
        }

        kickTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                // The server call comes first. Its returned group replaces plGroup, and then the
                // stores are updated; the local list is updated on success. The returned letter
                // becomes the group's last message, and the letter is saved before the group.
                PersonalLetterStruct personalLetterStruct = PersonalLetterBiz.kickMemberForPush(plGroup.getGroupId(), user.getId());
                plGroup = personalLetterStruct.getPLMessage();

                plGroup.setLastMessage(personalLetterStruct.getPersonalLetter());
                plMsgDao.insertOrUpdatePersonlLetter(personalLetterStruct.getPersonalLetter());
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
                return personalLetterStruct;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct personalLetterStruct) {
                // indexOf relies on User.equals. If the user is not found, the list is left
                // unchanged, but the grid and count still refresh.
                int index = members.indexOf(user);
                if (index != -1)
                    members.remove(index);
                adapter.notifyDataSetChanged();
                tvGroupMemberNumber.setText(getString(R.string.chatroom_all_member_number, members.size()));
                // This activity also receives the event. It carries no extra action, so
                // onInsertOrUpdatePlMsgGroupAndPlMsgEvent only refreshes the title.
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                        personalLetterStruct.getPLMessage(),
                        personalLetterStruct.getPersonalLetter()));
            }
        };
        kickTask.execute();
    }

    private void modifyTitle() {
        Intent intent = new Intent(PlMessageMembersActivity.this, PlMessageTitleModifyActivity.class);
        intent.putExtra("pl_group", plGroup);
        startActivity(intent);
    }

    /**
     * Nothing is deleted unless the user confirms the prompt.
     */
    private void clearPls() {
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doClearPls();
            }
        }.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);
    }

    /**
     * Works only on local storage; no server call is made when clearing history.
     */
    private void doClearPls() {
        clearTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Deletes the group's letters, resets the unread count, blanks the last message
                // text and stores the group again, so group lists no longer show the old preview.
                plMsgDao.deletePersonalLetters(plGroup.getGroupId());
                plGroup.setNewMessageCount(0);
                plGroup.getLastMessage().setContent("");
                // Modify time is kept in seconds, for example 1700000000123 ms is stored as
                // 1700000000.
                plGroup.setModifyTime(System.currentTimeMillis() / 1000l);
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                // Posts the same group instance that was just stored locally.
                EventBus.getDefault().post(new ClearPlMsgEvent(plGroup));
            }
        };
        clearTask.execute();
    }

    /**
     * Leaving requires confirmation, like clearing history.
     */
    private void exit() {
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doExit();
            }
        }.show(R.string.prompt, R.string.confirm_exit_plgroup);
    }

    private void doExit() {
        exitTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                int plGroupId = plGroup.getGroupId();
                // The local letters and the group record are removed only after the server call
                // returns without throwing.
                PersonalLetterBiz.exitPLGroupForPush(plGroupId);
                plMsgDao.deletePersonalLetters(plGroupId);
                plMsgGroupDao.deletePlGroup(plGroupId);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                // The EXIT_PL_GROUP action lets subscribers tell a departure from an ordinary
                // update before this screen closes.
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plGroup).setExtraAction(ExtraAction.EXIT_PL_GROUP));
                finish();
            }
        };
        exitTask.execute();
    }

    /**
     * Runs on the main thread, so finish() is called from the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAboutPersonalLetterActivityEvent(CloseAboutPersonalLetterActivityEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
        PLMessage plGroup = event.getPlMessage();
        if (plGroup == null) {
            return;
        }

        // Events for other groups are ignored; the match depends on PLMessage.equals.
        if (!this.plGroup.equals(plGroup)) {
            return;
        }
        this.plGroup = plGroup;
        String title = plGroup.getTitle();
        if (title == null || title.equals("null"))
            tvTitle.setText(R.string.unnaming);
        else
            tvTitle.setText(title);

        // Only change-member events rebuild the list, and they copy into the same list object the
        // adapter reads, so the grid stays bound to it.
        if (event.getExtraAction() != null &&
                event.getExtraAction() == ExtraAction.PL_GROUP_CHANGE_MEMBER) {
            members.clear();
            members.addAll(this.plGroup.getMemberList());
            adapter.notifyDataSetChanged();
            tvGroupMemberNumber.setText(getString(R.string.chatroom_all_member_number, members.size()));
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
