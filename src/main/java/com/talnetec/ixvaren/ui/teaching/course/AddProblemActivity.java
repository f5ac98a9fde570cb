/*
 * Posts a new question, made of a title and content, to a course's discussion. The course id comes
 * from the "tcourse_id" extra. Tapping the header's right button trims both fields and, only if
 * both are non-empty, starts a background task that calls addProblem. On success the screen shows
 * a confirmation, closes, and posts a ProblemChangeEvent with the created problem.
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
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.ProblemChangeEvent;
import com.talnetec.ixvaren.ui.teaching.model.TProblem;

import org.greenrobot.eventbus.EventBus;

public class AddProblemActivity extends BaseHeaderActivity {
    private String courseId;
    private EditText etQuestionTitle;
    private EditText etQuestionContent;
    private String talkTitle;
    private String talkContent;

    private BizDataAsyncTask<TProblem> addProblemTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        Intent intent = getIntent();
        // Null if the extra is absent; the value is passed unchanged to addProblem.
        courseId = intent.getStringExtra("tcourse_id");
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
        // Both trimmed fields must be non-empty. For example, a title of "  " with any content
        // only shows the empty-content message and sends nothing.
        if (!TextUtils.isEmpty(talkTitle) && !TextUtils.isEmpty(talkContent)){
            initiateTalk();
        }else {
            App.Logger.t(this, R.string.empty_content);
        }
    }

    private void initiateTalk(){
        addProblemTask = new BizDataAsyncTask<TProblem>() {
            @Override
            protected TProblem doExecute() throws ZYException, BizFailure {
                // Reads the title and content fields that onClickHeaderRight stored just before
                // starting the task.
                return TeachingBiz1.addProblem(courseId, talkTitle, talkContent);
            }

            @Override
            protected void onExecuteSucceeded(TProblem data) {

                App.Logger.t(AddProblemActivity.this, R.string.initiate_discussion);
                finish();
                EventBus.getDefault().post(new ProblemChangeEvent(data));
            }
        };
        addProblemTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest task only; earlier ones started by repeated taps are no longer
        // referenced.
        if (addProblemTask != null){
            addProblemTask.cancel(true);
        }
        super.onDestroy();
    }
}
