/*
 * Lets a teacher write a discussion title and body and submit it. onCreate reads a teacher id from
 * the intent and finds the two text fields. The header's right button checks both fields and then
 * calls initiateTalk, which runs TeachingBiz.initiateDiscussion in a BizDataAsyncTask behind the
 * loading view. On success the activity finishes and posts a TalkChangeEvent with the created
 * talk. onDestroy cancels the task if one was started.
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
 * 老师端发表讨论Activity
 */
public class PublishTeacherTalkActivity extends BaseHeaderActivity {
    private long teacherId;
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
        // If the extra is absent, -1 is kept and is sent as-is in the request.
        teacherId = getIntent().getLongExtra("tteacher_id", -1);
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
        // The trimmed values are kept in fields because the background task reads them when it
        // runs, not at click time.
        talkTitle = etTalkTitle.getText().toString().trim();
        talkContent = etTalkContent.getText().toString().trim();
        // Text made only of whitespace is empty after trimming, so both fields need real content
        // before anything is sent.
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
                // The teacher id goes in the same argument position that PublishTalkActivity fills
                // with a course id.
                return TeachingBiz.initiateDiscussion(talkContent, teacherId, talkTitle, "discussion");
            }

            @Override
            protected void onExecuteSucceeded(TTalk talk) {
                App.Logger.t(PublishTeacherTalkActivity.this, R.string.initiate_discussion);
                // The activity finishes first and then posts the event with the talk returned by
                // the server.
                finish();
                EventBus.getDefault().post(new TalkChangeEvent(talk));
            }
        };
        initiateTalkTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The task exists only after a submit passed the empty check, so the null test covers
        // screens closed without submitting.
        if (initiateTalkTask != null) {
            initiateTalkTask.cancel(true);
        }
        super.onDestroy();
    }
}
