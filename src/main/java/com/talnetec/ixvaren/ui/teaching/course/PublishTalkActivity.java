/*
 * Lets the user write a discussion title and body for a course and submit it. onCreate reads the
 * course id from the intent and finds the two text fields. The header's right button checks both
 * fields and then calls initiateTalk, which runs TeachingBiz.initiateDiscussion in a
 * BizDataAsyncTask behind the loading view. On success the activity finishes and posts a
 * TalkChangeEvent carrying the created talk. onDestroy cancels the task if one was started.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.event.TalkChangeEvent;
import com.talnetec.ixvaren.ui.teaching.model.TTalk;

import org.greenrobot.eventbus.EventBus;

/**
 * 发表讨论Activity
 */
public class PublishTalkActivity extends BaseHeaderActivity {
    private long courseId;
    private EditText etTalkTitle;
    private EditText etTalkContent;
    private String talkTitle;
    private String talkContent;
    private BizDataAsyncTask<TTalk> initiateTalkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_talk);
        setHeaderCenterTextRes(R.string.publish_talk);
        // If the extra is absent, -1 is kept and is sent to the server as the course id unchanged.
        courseId = getIntent().getLongExtra("tcourse_id", -1);
        setHeaderCenterTextRes(R.string.publish_talk);
        setHeaderRightTextRes(R.string.talk_publish);
        initView();
    }

    private void initView() {
        etTalkTitle = (EditText) findViewById(R.id.et_talk_title);
        etTalkContent = (EditText) findViewById(R.id.et_talk_content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        // The trimmed values are stored in fields because the background task reads talkTitle and
        // talkContent when it runs.
        talkTitle = etTalkTitle.getText().toString().trim();
        talkContent = etTalkContent.getText().toString().trim();
        // After trimming, input made only of spaces counts as empty, so no request is sent unless
        // both fields have text.
        if (TextUtils.isEmpty(talkTitle)
                || TextUtils.isEmpty(talkContent)) {
            App.Logger.t(this, R.string.empty_content);
        } else {
            initiateTalk();
        }
    }

    private void initiateTalk() {
        initiateTalkTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {

            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                return TeachingBiz.initiateDiscussion(talkContent, courseId, talkTitle, "discussion");
            }

            @Override
            protected void onExecuteSucceeded(TTalk talk) {
                App.Logger.t(PublishTalkActivity.this, R.string.initiate_discussion);
                // The event is posted after finish, with the talk returned by the server.
                finish();
                EventBus.getDefault().post(new TalkChangeEvent(talk));
            }
        };
        initiateTalkTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The field is null until a submit passes the empty check, so the check avoids cancelling
        // a task that was never created.
        if (initiateTalkTask != null) {
            initiateTalkTask.cancel(true);
        }
        super.onDestroy();
    }
}
