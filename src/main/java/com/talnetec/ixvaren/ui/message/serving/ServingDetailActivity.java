/*
 * Shows one serving passed in the "serving" extra and lets the user subscribe, unsubscribe or open
 * its messages. A subscribe or unsubscribe call runs behind a loading view, updates the shared
 * Serving object and the local ServingDao and ServingMessageDao stores, then redraws the buttons
 * and posts an InsertOrUpdateServingAndServingMessageEvent. ServingMessageActivity1 closes itself
 * when that event carries an unsubscribed serving.
 */
package com.talnetec.ixvaren.ui.message.serving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ServingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.local.data.ServingMessageDao;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务号详情：介绍、所属组织、订阅数；订阅或退订，已订阅的可进入消息
 */
public class ServingDetailActivity extends BaseHeaderActivity {
    private Serving serving;
    private TextView tvSubCount;
    private Button btnSubscribe;
    private Button btnEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving_detail);
        // The screen must be started with a Serving in the "serving" extra; the lines below call
        // methods on it without a null check.
        serving = (Serving) getIntent().getSerializableExtra("serving");
        setHeaderCenterTextStr(serving.getName());

        LoadImageUtil.loadImage(this, serving.getLogo(), R.drawable.default_serving_logo,
                R.drawable.default_serving_logo, (ImageView) findViewById(R.id.iv_logo));
        ((TextView) findViewById(R.id.tv_name)).setText(serving.getName());
        ((TextView) findViewById(R.id.tv_org_name)).setText(serving.getOrgName());
        ((TextView) findViewById(R.id.tv_remark)).setText(serving.getRemark());
        tvSubCount = (TextView) findViewById(R.id.tv_sub_count);
        btnSubscribe = (Button) findViewById(R.id.btn_subscribe);
        btnEnter = (Button) findViewById(R.id.btn_enter);
        btnSubscribe.setOnClickListener(this);
        btnEnter.setOnClickListener(this);
        updateView();
    }

    /**
     * Derives the count text and buttons from the serving's current state. Subscribed with
     * canUnfollow false: subscribe button hidden and enter shown. Subscribed with canUnfollow
     * true: button reads tuiding and enter shown. Not subscribed: button reads dingyue and enter
     * hidden.
     */
    private void updateView() {
        tvSubCount.setText(serving.getSubCount() + getString(R.string.person_sub));
        btnSubscribe.setText(serving.isSubscribed() ? R.string.tuiding : R.string.dingyue);
        // 不允许退订的服务号不显示退订按钮
        btnSubscribe.setVisibility(serving.isSubscribed() && !serving.canUnfollow() ? View.GONE : View.VISIBLE);
        btnEnter.setVisibility(serving.isSubscribed() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_subscribe:
                subscribeOrNot();
                break;
            case R.id.btn_enter:
                Intent intent = new Intent(this, ServingMessageActivity1.class);
                intent.putExtra("serving", serving);
                startActivity(intent);
                // Finishing here takes the detail screen off the back stack, so Back from the
                // message screen does not return to it.
                finish();
                break;
            default:
                break;
        }
    }

    private void subscribeOrNot() {
        // The action is fixed from the state at tap time, before the task starts.
        final boolean subscribe = !serving.isSubscribed();
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                int userId = App.getCurrentUser().getId();
                int servingId = serving.getId();
                if (subscribe) {
                    // The server call comes first; if it throws, the local flags, count and stores
                    // below stay unchanged.
                    ServingMessage message = ServingBiz.subscribe(servingId, userId);
                    serving.setSubscribed(true);
                    serving.setSubCount(serving.getSubCount() + 1);
                    // A message returned by subscribing becomes the serving's last message, and
                    // its make date becomes the modify time, before the serving is saved.
                    if (message != null) {
                        serving.setLastMessage(message);
                        serving.setModifyTime(message.getMakeDate());
                        ServingMessageDao.getInstance().insertOrUpdateServingMessage(message, servingId);
                    }
                    ServingDao.getInstance().insertOrUpdateServing(serving);
                } else {
                    // The server call comes first here too; only after it succeeds are the local
                    // messages and the stored serving deleted and the counts changed in memory.
                    ServingBiz.unSubscribe(servingId, userId);
                    ServingMessageDao.getInstance().deleteServingMessages(servingId);
                    ServingDao.getInstance().deleteServing(servingId);
                    serving.setSubscribed(false);
                    serving.setSubCount(serving.getSubCount() - 1);
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                updateView();
                // The event carries no message; a message screen for this serving finishes itself
                // when the serving is no longer subscribed.
                EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, null));
            }
        }.execute();
    }
}
