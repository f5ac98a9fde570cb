/*
 * Screen for one relation: it reads the relation from the intent, shows its name as the title and
 * loads the first page of members into a grid in the background. It also offers a notification
 * switch and a clear-messages action. On a successful load a new adapter is built over the fetched
 * list; on failure the loading view shows an error whose reload hides it and starts the load
 * again. Changing the switch saves the setting under the relation id and posts an event.
 * Confirming the clear dialog clears stored messages in the background, then posts an event
 * carrying the relation.
 */
package com.talnetec.ixvaren.ui.message.osr;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.OneStepRelationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.OneStepRelationMessageDao;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ClearRelationMsgEvent;
import com.talnetec.ixvaren.ui.message.event.OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 一步关系成员界面
 * 类名称：OneStepRelationMembersActivity
 */
public class OneStepRelationMembersActivity extends BaseHeaderActivity {

    /**
     * Used both as the request size and as the adapter's page size, so a full page of 19 makes the
     * adapter add its "more" tile.
     */
    private static final int LOAD_MEMBER_COUNT = 19;

    private GridView gvOneStepMembers;
    private List<User> oneStepRelationMembers;
    private LoadingView promptView;
    private OneStepRelation relation;
    private OneStepRelationMemberAdapter adapter;
    private BizDataAsyncTask<Void> getOneStepRelationMembersTask, clearOneStepRelationMessageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_step_relation_members);
        // init must run first, because initViews and the member load both read the relation that
        // init sets from the intent.
        init();
        initViews();
        getOneStepRelationMembers();
    }

    private void init() {
        relation = (OneStepRelation) getIntent().getSerializableExtra(
                "one_step_relation");
        // The relation extra must be present; the title and every later step dereference it.
        setHeaderCenterTextStr(relation.getName());
    }

    private void initViews() {
        gvOneStepMembers = (GridView) findViewById(R.id.gv_one_step_members);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                promptView.hide();
                getOneStepRelationMembers();
            }
        });
        findViewById(R.id.tv_clean_one_step_message).setOnClickListener(this);

        final SwitchButton switchNewMsgNotice = (SwitchButton) findViewById(R.id.switch_new_msg_notice);
        // The switch starts from the cached setting for this relation id. The listener is attached
        // after setChecked, so applying that initial value saves and posts nothing.
        final boolean isNotify = AppLocalCache.getOneStepRelationIfNotify(relation.getId());
        switchNewMsgNotice.setChecked(isNotify);
        switchNewMsgNotice
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        AppLocalCache.saveOneStepRelationIfNotify(
                                relation.getId(), isChecked);
                        EventBus.getDefault()
                                .post(new OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent());
                    }
                });
    }

    private void getOneStepRelationMembers() {
        getOneStepRelationMembersTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Requests LOAD_MEMBER_COUNT members with 1 as the last argument and stores the
                // result in the field that the adapter later wraps.
                oneStepRelationMembers = OneStepRelationBiz.getOneStepRelationMembers(relation.getId(), relation.getName(), LOAD_MEMBER_COUNT, 1);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A false result means the task failed, so the error view with its reload action
                // is shown; otherwise the prompt view is hidden.
                if (!aBoolean) {
                    promptView.showForError();
                } else {
                    promptView.hide();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                // A fresh adapter is made on each successful load, so a reload replaces the grid's
                // contents instead of adding to them.
                adapter = new OneStepRelationMemberAdapter(OneStepRelationMembersActivity.this, oneStepRelationMembers,
                        LOAD_MEMBER_COUNT, relation);
                gvOneStepMembers.setAdapter(adapter);
            }
        };
        getOneStepRelationMembersTask.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_clean_one_step_message:
                clearOneStepReltionMessage();
                break;
        }

    }

    private void clearOneStepReltionMessage() {
        // Clearing starts only from the dialog's OK callback.
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doClearOneStepReltionMessage();
            }
        }.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);

    }

    private void doClearOneStepReltionMessage() {
        clearOneStepRelationMessageTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                OneStepRelationMessageDao.getInstance().clearOneStepRelationMessages();
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                // The event is posted only after the clear succeeded, so listeners react only once
                // storage has changed.
                EventBus.getDefault().post(new ClearRelationMsgEvent(relation));
            }
        };
        clearOneStepRelationMessageTask.execute();
    }


    @Override
    protected void onDestroy() {
        // Each task field stays null until its task is first started, hence the checks;
        // cancel(true) asks a running task to stop as the screen goes away.
        if (getOneStepRelationMembersTask != null) {
            getOneStepRelationMembersTask.cancel(true);
        }
        if (clearOneStepRelationMessageTask != null) {
            clearOneStepRelationMessageTask.cancel(true);
        }
        super.onDestroy();
    }

}
