/*
 * Shows one organization that the caller passes under "organization" and lets the user act on it
 * according to its membership state: 0 not joined, 1 joined, 2 pending approval. setData renders
 * the fields and the header action from that state. The header action joins or exits through
 * background tasks, which update the cached current user and post an InsertOrUpdateOrgEvent. This
 * activity also subscribes to that event, so it re-renders or closes itself. On finish, the
 * possibly changed organization goes back to the caller under "org".
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.HomeActivity;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.ixvaren.ui.my.MyColleagueActivity;
import com.talnetec.ixvaren.util.CommonOperation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDetailActivity extends BaseHeaderActivity {
    public static final String GROUP_BUNDLE_ITEM = "GROUP_BUNDLE_ITEM";
    private ImageView mIvLogo; // 群组 头像
    private TextView mTvGroupName; // 群名称
    private TextView mTvGroupMaster; // 群主
    private TextView mTvGroupContent; // 群概述
    private LinearLayout mLlMsg; // 发消息
    private LinearLayout mLlEditInfo; // 编辑群信息

    /**
     * The organization on screen. Join and exit change its state, and an equal organization that
     * arrives in an event replaces it.
     */
    private Organization org;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // The caller must supply this extra, because org is dereferenced on the next line.
        org = (Organization) getIntent().getSerializableExtra("organization");
        if (org.isWeeCourse()) {
            setHeaderCenterTextRes(R.string.wee_course_detail);
        } else {
            setHeaderCenterTextRes(R.string.group_detail);
        }
        // init must run before setData, because setData writes into the views that init looks up.
        init();
        setData();
    }

    private final void init() {
        mIvLogo = (ImageView) findViewById(R.id.iv_group_detail_logo);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_detail_name);
        mTvGroupMaster = (TextView) findViewById(R.id.tv_group_detail_master);
        mTvGroupContent = (TextView) findViewById(R.id.tv_group_detail_content);
        mLlMsg = (LinearLayout) findViewById(R.id.ll_group_detail_msg);
        mLlEditInfo = (LinearLayout) findViewById(R.id.ll_edit);

        mLlMsg.setOnClickListener(this);
        mLlEditInfo.setOnClickListener(this);
        mTvGroupMaster.setOnClickListener(this);
        findViewById(R.id.ll_group_detail_member).setOnClickListener(this);
    }

    /**
     * Runs again after a join and on each matching event, so each known state sets the visibility
     * of the message button explicitly. An unknown state leaves the header text and the button as
     * they were.
     */
    private final void setData() {
        LoadImageUtil.loadImage(this, org.getLogUrl(),
                R.drawable.default_group_logo, R.drawable.default_group_logo, mIvLogo);

        mTvGroupName.setText(org.getName());
        mTvGroupMaster.setText(getString(R.string.creator) + org.getCreatorName());

        String weeCourseType;
        if (org.isWeeCourse()) {
            weeCourseType = getString(R.string.wee_course_content) + org.getRemark();
        } else {
            weeCourseType = getString(R.string.group_content) + org.getRemark();
        }
        mTvGroupContent.setText(weeCourseType);

        // The header text set here is the same action that onClickHeaderRight dispatches on: join,
        // exit, or an inert "approving" label.
        switch (org.getState()) {
            case 0:
                // 未加入
                mLlMsg.setVisibility(View.GONE);
                setHeaderRightTextRes(R.string.join_group);
                break;
            case 1:
                // 已加入
                setHeaderRightTextRes(R.string.exit);
                mLlMsg.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 审批中
                mLlMsg.setVisibility(View.GONE);
                setHeaderRightTextRes(R.string.approving);
                break;
            default:
                break;
        }
        // The edit entry is shown only when the current user's id is in the organization's admin
        // list. It is hidden again if a later refresh no longer contains that id.
        if (org.getAdminIdList().contains(App.getCurrentUser().getId())) {
            //如果是管理者的话，加入编辑按钮
            mLlEditInfo.setVisibility(View.VISIBLE);
        } else {
            mLlEditInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        // State 2 (pending approval) and any other state make the header button do nothing.
        switch (org.getState()) {
            case 0:
                // 未加入
                add();
                break;
            case 1:
                // 已加入
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 编辑信息
            case R.id.ll_edit:
                Intent it = new Intent(this, CreateGroupActivity.class);
                it.putExtra("organization", org);
                startActivity(it);
                break;
            // 发消息
            case R.id.ll_group_detail_msg:
                //组ID不为使用中的组ID时,更换组ID,
                if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
                    App.updateCacheUser(App.getCurrentUser().getOrganizations(), org.getId());
                    // 改变缓存
                    AppLocalCache.saveCurrentOrgId(org.getId());
                    //标记服务器中ID未修改
                    AppLocalCache.saveServerOrgIdModified(false);
                }
                startActivity(new Intent(GroupDetailActivity.this, HomeActivity.class));
                finish();
                break;
            case R.id.ll_group_detail_member:
                Intent intentMember = new Intent(this, MyColleagueActivity.class);
                intentMember.putExtra("organization", org);
                startActivity(intentMember);
                break;
            //默认创建者信息
            case R.id.tv_group_detail_master:
                CommonOperation.showUserInfo(this, org.getCreatorId());
                break;
            default:
                break;
        }
    }

    /**
     * 请求退出
     */
    private final void exit() {
        // The exit request is sent only when the user confirms. Cancelling leaves everything
        // unchanged.
        new PromptOkCancel(this) {

            @Override
            protected void onOk() {
                doExitGroup();
            }
        }.show(R.string.prompt, R.string.confirm_exit_group);

    }

    private void doExitGroup() {
        // The group is removed from the cached user and persisted whatever the server returns.
        // Only a result of 1 resets the state to 0. Any other result is posted with DELETE_ORG, so
        // this screen finishes and the list screen drops the entry.
        new BizDataAsyncTask<Integer>(getSimpleLoadingView()) {
            @Override
            protected Integer doExecute() throws ZYException, BizFailure {
                int result = OrganizationBiz.exitOrganization(org.getId());

                // 更新本地缓存数据-移除一个组
                App.removeOneOrgFromCurrentUser(org);
                UserDao.getInstance().updateUser(App.getCurrentUser());

                if (result == 1) {
                    org.setState(0);
                }
                return result;
            }

            @Override
            protected void onExecuteSucceeded(Integer result) {
                // With result 1, the event carries the organization with state 0 and no extra
                // action. Subscribers then update it in place instead of deleting it.
                EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org).
                        setExtraAction(result == 1 ? null : ExtraAction.DELETE_ORG));
            }

        }.execute();
    }

    /**
     * 请求加入群组
     */
    private final void add() {
        // The second argument to joinOrganization is empty. Only result 1 adds the group to the
        // cached user and persists it through UserDao.
        new BizDataAsyncTask<Integer>(getSimpleLoadingView()) {
            @Override
            protected Integer doExecute() throws ZYException, BizFailure {
                int result = OrganizationBiz.joinOrganization(org.getId(), "");

                if (result == 1) {
                    // 更新本地缓存数据-添加一个组
                    App.addOneOrgToCurrentUser(org);
                    UserDao.getInstance().updateUser(App.getCurrentUser());
                }

                return result;
            }

            @Override
            protected void onExecuteSucceeded(Integer result) {
                // The result is stored directly as the state. For example, a result of 2 makes
                // setData show "approving" and hide the message button. The posted event also
                // reaches this activity's own subscriber, which finds an equal org and calls
                // setData a second time.
                org.setState(result);
                setData();
                EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org));
            }
        }.execute();
    }


    @Override
    protected void onPreFinish() {
        // The result is set to RESULT_OK with the current org, so a caller that started this
        // screen for a result sees a join or exit done here.
        Intent intent = new Intent();
        intent.putExtra("org", org);
        setResult(RESULT_OK, intent);
    }

    /**
     * Events for a null organization or for one not equal to org are ignored. A matching one
     * replaces org, then either closes the screen (DELETE_ORG) or re-renders it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateOrgEvent(InsertOrUpdateOrgEvent event) {
        Organization newOrg = event.getOrg();
        if (newOrg == null) return;
        if (!newOrg.equals(org)) return;

        org = newOrg;

        if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_ORG) {
            finish();
            return;
        } else {
            setData();
        }

    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
