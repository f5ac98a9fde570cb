/*
 * Shows the members of a personal-letter group, minus the current user, and lets the user tick
 * several of them and remove them from the group. The group arrives as the "pl_group" intent extra
 * and its member list is copied into allMembers. Row taps toggle users in selectedMembers, which
 * the adapter also receives. The header's right button joins the selected ids with commas and
 * starts a background task. That task calls the server, saves the returned group and letter
 * through the two DAOs, then posts a change event and closes the screen.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/*
 * 功能：删除会话成员
 */
public class PersonalLetterDeleteMembersActivity extends BaseHeaderActivity {
    /** 所有成员 */
    private ArrayList<User> allMembers = new ArrayList<User>();
    /** 选中的成员 */
    private ArrayList<User> selectedMembers = new ArrayList<User>();
    /** 成员列表的adapter */
    private PersonalLetterDeleteMembersAdapter plDeleteMemberAdapter;

    /** 成员列表 ListView */
    private ListView lvPlDeleteMembers;
    /** 私信群体消息 */
    private PLMessage plGroup;

    /**
     * Both DAOs are used only inside doExecute, so the local writes run on the task's background
     * thread.
     */
    private PLMsgDao plMsgDao = PLMsgDao.getInstance();
    private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

    /* 移除群成员的异步任务 */
    BizDataAsyncTask<PersonalLetterStruct> kickTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_delete_members);
        // 设置 header
        setHeaderCenterTextRes(R.string.group_delete_members);
        setHeaderRightTextRes(R.string.delete);

        // Order matters: initData creates the adapter that initViews attaches, and initListeners
        // needs the ListView that initViews finds.
        initData();
        initViews();
        initListeners();
    }

    private void initData() {
        Intent intent = getIntent();
        // The adapter is built on the allMembers list before it is filled, so the list is refilled
        // in place below rather than replaced.
        plDeleteMemberAdapter = new PersonalLetterDeleteMembersAdapter(
                allMembers, this);
        plDeleteMemberAdapter.setSelectedMembers(selectedMembers);
        // If the extra is missing or not a PLMessage, the call to getMemberList on the next lines
        // fails.
        plGroup = (PLMessage) intent.getSerializableExtra("pl_group");

        allMembers.clear();
        allMembers.addAll(plGroup.getMemberList());
        // remove(Object) uses User.equals and drops only the first matching entry.
        allMembers.remove(App.getCurrentUser());
    }

    private void initViews() {
        lvPlDeleteMembers = (ListView) findViewById(R.id.lv_pl_delete_members);
        lvPlDeleteMembers.setAdapter(plDeleteMemberAdapter);
    }

    private void initListeners() {

        lvPlDeleteMembers.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position maps straight into allMembers, which assumes each row matches
                        // one list item in the same order.
                        User clickMember = allMembers.get(position);
                        // Tapping a selected user unselects them, and tapping any other user
                        // selects them, with matching done by equals.
                        if (selectedMembers.
                                indexOf(clickMember) != -1) {
                            selectedMembers.remove(clickMember);
                        } else {
                            selectedMembers.add(clickMember);
                        }
                        plDeleteMemberAdapter.notifyDataSetChanged();
                    }
                }
        );
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * The empty check also protects the trimming step below, since substring(0, -1) would throw.
     */
    @Override
    protected void onClickHeaderRight() {
        // 没有选中成员时无需删除
        if (selectedMembers.isEmpty()) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (User u : selectedMembers) {
            sb.append(u.getId() + ",");
        }
        // Example: ids 12 and 35 build "12,35,", and dropping the last character sends "12,35".
        String s = sb.toString();

        //去掉最后一个逗号
        kickMember(s.substring(0, s.length() - 1));

    }

    /*
     * 删除选中群成员
     */
    private void kickMember(String uids) {
        kickTask = new BizDataAsyncTask<PersonalLetterStruct>(
                getSimpleLoadingView()) {
            @Override
            protected PersonalLetterStruct doExecute()
                    throws ZYException, BizFailure {

                // The server returns the updated group and the letter produced by the kick, and
                // plGroup is replaced with the returned group.
                PersonalLetterStruct psStruct = PersonalLetterBiz.kickMemberForPush(plGroup.getGroupId(), uids);
                plGroup = psStruct.getPLMessage();
                // The new letter is set as the group's last message before the group is stored, so
                // the saved row shows it.
                plGroup.setLastMessage(psStruct.getPersonalLetter());
                plMsgDao.insertOrUpdatePersonlLetter(psStruct.getPersonalLetter());
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
                return psStruct;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct result) {
                // Listeners get the returned group and letter tagged PL_GROUP_CHANGE_MEMBER, and
                // the screen closes only after a successful kick.
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result.getPLMessage(), result.getPersonalLetter())
                        .setExtraAction(ExtraAction.PL_GROUP_CHANGE_MEMBER));
                finish();
            }
        };
        kickTask.execute();
    }
}
