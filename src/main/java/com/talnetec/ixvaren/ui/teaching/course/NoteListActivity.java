/*
 * Shows the notes of one lesson in a list and keeps that list in step with note add and update
 * events for the same course. onCreate reads the lesson and course from the intent, gives their
 * ids to the list view and binds an adapter over noteList, a list the activity and the adapter
 * share. The header button opens AddNoteActivity with the course and lesson id. Each
 * NoteActionEvent, delivered on the main thread, edits noteList in place and refreshes the
 * adapter.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.event.NoteActionEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.model.TNote;
import com.talnetec.ixvaren.ui.teaching.view.NoteSpaceAdapter;
import com.talnetec.ixvaren.ui.teaching.view.NoteSpaceListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *笔记列表Activity
 */
public class NoteListActivity extends BaseHeaderActivity {

    private NoteSpaceListView lv;
    private List<BaseModel> noteList;
    private NoteSpaceAdapter adapter;
    private TLesson1 lesson;
    private TCourse1 course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        Intent intent = getIntent();
        // Both extras must be present, because lesson and course are dereferenced below without a
        // null check.
        lesson = (TLesson1) intent.getSerializableExtra("tlesson");
        course = (TCourse1) intent.getSerializableExtra("tcourse");
        setHeaderCenterTextStr(lesson.getTitle());
        setHeaderRightBgRes(R.drawable.icon_create_selector);
        lv = (NoteSpaceListView) findViewById(R.id.lv);
        lv.setLessonId(lesson.getId());
        lv.setCourseId(course.getId());
        // The adapter is built over this same list object, so later edits to noteList appear only
        // after notifyDataSetChanged.
        noteList = new ArrayList<BaseModel>();
        adapter = new NoteSpaceAdapter(noteList, NoteListActivity.this);
        adapter.setCourse(course);
        lv.setAdapter(adapter);

    }

    @Override
    protected void onClickHeaderRight() {
        Intent i = new Intent(NoteListActivity.this,AddNoteActivity.class);
        i.putExtra("tcourse", course);
        i.putExtra("tlesson_id", lesson.getId());
        startActivity(i);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteActionEvent(NoteActionEvent event) {
        // Only the course id is compared; the lesson is not checked, so a note event for another
        // lesson of the same course also passes.
        if (!event.getCourseId().equals(course.getId())) {
            return;
        }
        TNote note = event.getNote();
        switch (event.getAction()) {
            case ADD:
                // Added notes go to index 0, so the newest one is shown first.
                noteList.add(0, note);
                break;
            case UPDATE:
                // The lookup relies on TNote's equals, and an update for a note not in the list is
                // dropped.
                int index = noteList.indexOf(note);
                if (index != -1) {
                    noteList.set(index, note);
                }
                break;
        }
        // This refresh runs for every event that passes the course check, including actions
        // matched by neither case.
        adapter.notifyDataSetChanged();
    }

}
