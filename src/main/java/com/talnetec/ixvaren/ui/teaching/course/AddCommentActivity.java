/*
 * Lets the user write a comment on a course lesson and publish it. onCreate reads the course and
 * lesson id from the launching intent. The header's right button checks the text and starts a
 * background task. On success the screen closes and posts a CommentActionEvent with the new
 * comment for other screens to pick up. The text, the course and the lesson id sit in fields that
 * the button handler fills and the task reads.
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
import com.talnetec.ixvaren.ui.teaching.event.CommentActionEvent;
import com.talnetec.ixvaren.ui.teaching.event.CommonAction;
import com.talnetec.ixvaren.ui.teaching.model.TComment;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;

import org.greenrobot.eventbus.EventBus;

public class AddCommentActivity extends BaseHeaderActivity {
    private TCourse1 tCourse;
    private String mappingId;
    private EditText etQuestionContent;
    private String talkContent;

    private BizDataAsyncTask<TComment> addProblemTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        // Must run before any publish, since initiateTalk and the success event both call
        // tCourse.getId(); the launching intent therefore has to carry a "tcourse" extra.
        init();
        setHeaderCenterTextRes(R.string.add_comment);
        setHeaderRightTextRes(R.string.talk_publish);

        initView();
    }

    private void init(){
        Intent intent = getIntent();
        tCourse = (TCourse1) intent.getSerializableExtra("tcourse");
        mappingId = intent.getStringExtra("tlesson_id");

    }

    private void initView(){
        etQuestionContent = (EditText) findViewById(R.id.et_question_content);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        // Trimmed so that whitespace-only input counts as empty. The result is kept in a field
        // because the background task reads it from there rather than from the view.
        talkContent = etQuestionContent.getText().toString().trim();
        if (!TextUtils.isEmpty(talkContent)){
            initiateTalk();
        }else {
            App.Logger.t(this, R.string.empty_content);
        }
    }

    private void initiateTalk(){
        addProblemTask = new BizDataAsyncTask<TComment>() {
            @Override
            protected TComment doExecute() throws ZYException, BizFailure {
                // Runs off the UI thread; mappingId may be null if the intent had no "tlesson_id",
                // and is passed on unchanged.
                return TeachingBiz1.addCourseComment(tCourse.getId(), mappingId, talkContent);
            }

            @Override
            protected void onExecuteSucceeded(TComment data) {

                App.Logger.t(AddCommentActivity.this, R.string.publish_comment_success);
                finish();
                // tCourse is still usable after finish() because finish only schedules the close;
                // the event carries the course id so listeners can tell which course gained the
                // comment.
                EventBus.getDefault().post(new CommentActionEvent(CommonAction.ADD, tCourse.getId(), data));
            }
        };
        addProblemTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The field holds only the most recently started task, so this requests cancellation of
        // that one before the activity goes away.
        if (addProblemTask != null){
            addProblemTask.cancel(true);
        }

        super.onDestroy();
    }
}
