/*
 * Creates a new note on a lesson or edits an existing one, reusing the comment screen's layout. If
 * the intent carries "tnote", the screen is in edit mode: the field is prefilled and publishing
 * updates that note. Otherwise it adds a new note for the lesson given by "tlesson_id". Whether
 * tNote is null decides the branch in init, initView, the background task and the success handler
 * alike. Each successful publish posts a NoteActionEvent (UPDATE or ADD) keyed by the course id
 * and then closes the screen.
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
import com.talnetec.ixvaren.ui.teaching.event.CommonAction;
import com.talnetec.ixvaren.ui.teaching.event.NoteActionEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TNote;

import org.greenrobot.eventbus.EventBus;

public class AddNoteActivity extends BaseHeaderActivity {
    private TNote tNote;
    private TCourse1 tCourse;
    private String lessonId;
    private EditText etQuestionContent;
    private String talkContent;

    private BizDataAsyncTask<TNote> addProblemTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        init();
        setHeaderCenterTextRes(R.string.add_note);
        setHeaderRightTextRes(R.string.talk_publish);

        initView();
    }

    private void init(){
        Intent intent = getIntent();
        // In edit mode the lesson id comes from the note's mapping id, and any "tlesson_id" extra
        // is ignored.
        if (intent.hasExtra("tnote")){
            tNote = (TNote) intent.getSerializableExtra("tnote");
            lessonId = tNote.getMappingId();
        }else {
            lessonId = intent.getStringExtra("tlesson_id");
        }
        // Read in both modes because the success event always needs the course id; only the create
        // path also sends it to the server.
        tCourse = (TCourse1) intent.getSerializableExtra("tcourse");


    }

    private void initView(){
        etQuestionContent = (EditText) findViewById(R.id.et_question_content);
        if (tNote != null){
            etQuestionContent.setText(tNote.getNoteText());
            // Places the cursor after the existing text, e.g. a 12-character note leaves it at
            // position 12, so typing continues the note.
            etQuestionContent.setSelection(tNote.getNoteText().length());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        // Trimmed so that whitespace-only input is rejected; kept in a field for the background
        // task.
        talkContent = etQuestionContent.getText().toString().trim();
        if (!TextUtils.isEmpty(talkContent)){
            initiateTalk();
        }else {
            App.Logger.t(this, R.string.empty_content);
        }
    }

    private void initiateTalk(){
        addProblemTask = new BizDataAsyncTask<TNote>() {
            @Override
            protected TNote doExecute() throws ZYException, BizFailure {
                if (tNote != null){
                    // The return value of updateNote is not used. The local note is changed in
                    // place and returned, so the UPDATE event carries the same instance that came
                    // in through the intent, now holding the new text.
                    TeachingBiz1.updateNote(tNote.getId(), talkContent);
                    tNote.setNoteText(talkContent);
                    return tNote;
                }else {
                    // Create path: the event carries whatever addNoteWork returns, not a locally
                    // built note.
                    return TeachingBiz1.addNoteWork(tCourse.getId(), lessonId, talkContent);
                }

            }

            @Override
            protected void onExecuteSucceeded(TNote data) {
                if (tNote != null){
                    App.Logger.t(AddNoteActivity.this, R.string.update_note_success);
                    EventBus.getDefault().post(new NoteActionEvent(CommonAction.UPDATE, tCourse.getId(), data));
                }else {
                    App.Logger.t(AddNoteActivity.this, R.string.publish_note_success);
                    EventBus.getDefault().post(new NoteActionEvent(CommonAction.ADD, tCourse.getId(), data));
                }

                // Called after the event is posted; the order does not matter for tCourse because
                // finish only schedules the close.
                finish();

            }
        };
        addProblemTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation of the most recently started task only, since each publish
        // replaces the field.
        if (addProblemTask != null){
            addProblemTask.cancel(true);
        }

        super.onDestroy();
    }
}
