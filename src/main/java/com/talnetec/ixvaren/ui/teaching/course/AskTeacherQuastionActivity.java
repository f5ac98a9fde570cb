/*
 * Sends a question with a title and content to one teacher, opening a new discussion. The teacher
 * id is read from the "tteacher_id" long extra. The header's right button checks both fields and
 * starts a task with a loading view. Success closes the screen and posts a TalkChangeEvent with
 * the created talk. It uses the same layout as the course question screen.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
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

public class AskTeacherQuastionActivity extends BaseHeaderActivity {
    private EditText etQuestionTitle;
    private EditText etQuestionContent;
    private long teacherId;
    private String talkTitle;
    private String talkContent;

    private BizDataAsyncTask<TTalk> initiateTalkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; no check is made here, so -1 is passed on to
        // the server call as is.
        teacherId = intent.getLongExtra("tteacher_id", -1L);
        setHeaderCenterTextRes(R.string.ask_question);
        setHeaderRightTextRes(R.string.talk_publish);

        initView();
    }

    private void initView(){
        etQuestionTitle = (EditText) findViewById(R.id.et_question_title);
        etQuestionContent = (EditText) findViewById(R.id.et_question_content);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        talkTitle = etQuestionTitle.getText().toString().trim();
        talkContent = etQuestionContent.getText().toString().trim();
        // Both trimmed fields must be non-empty; otherwise only the empty-content message is shown
        // and nothing is sent.
        if (!TextUtils.isEmpty(talkTitle) && !TextUtils.isEmpty(talkContent)){
            initiateTalk();
        }else {
            App.Logger.t(this, R.string.empty_content);
        }
    }

    private void initiateTalk(){
        // Passing getSimpleLoadingView gives this task a loading indicator while it runs.
        initiateTalkTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {
            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                // The argument order is content, teacher id, title, then the fixed type
                // "question".
                return TeachingBiz.initiateTeacherDiscussion(talkContent, teacherId, talkTitle, "question");
            }

            @Override
            protected void onExecuteSucceeded(TTalk data) {

                App.Logger.t(AskTeacherQuastionActivity.this, R.string.initiate_discussion);
                finish();
                EventBus.getDefault().post(new TalkChangeEvent(data));
            }
        };
        initiateTalkTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation of the most recently started task, the only one the field still
        // references.
        if (initiateTalkTask != null){
            initiateTalkTask.cancel(true);
        }
        super.onDestroy();
    }
}
