/*
 * Shows the current user's notes for one course and keeps them current from NoteActionEvent.
 * onActivityCreated ties a NoteSpaceListView to the course id and builds a NoteSpaceAdapter over
 * noteList. onNoteActionEvent replaces a note that is already listed or prepends a new one.
 * onUpdateCourseData only passes the refreshed course to the adapter and does not redraw.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.event.NoteActionEvent;
import com.talnetec.ixvaren.ui.teaching.model.TNote;
import com.talnetec.ixvaren.ui.teaching.view.NoteSpaceAdapter;
import com.talnetec.ixvaren.ui.teaching.view.NoteSpaceListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程空间的笔记页：当前用户在这门课程中的全部笔记，点一条编辑
 */
public class TabFragmentNote extends BaseCourseTabFragment1 {
    private List<BaseModel> noteList = new ArrayList<>();
    private NoteSpaceAdapter adapter;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_note;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NoteSpaceListView lvNote = (NoteSpaceListView) findViewById(R.id.lv_note);
        lvNote.setCourseId(tCourse.getId());
        adapter = new NoteSpaceAdapter(noteList, getActivity());
        adapter.setCourse(tCourse);
        lvNote.setAdapter(adapter);
    }

    @Override
    protected void onUpdateCourseData() {
        // Must run after onActivityCreated, which creates the adapter.
        adapter.setCourse(tCourse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteActionEvent(NoteActionEvent event) {
        // Drops events that arrive before the adapter exists and notes that belong to other
        // courses.
        if (adapter == null || !event.getCourseId().equals(tCourse.getId())) {
            return;
        }
        TNote note = event.getNote();
        // indexOf matches by TNote's equals. If that matches an older copy, the note keeps its
        // position; otherwise it goes first. For example, [n1, n2] with an edited n2 stays in that
        // order, while a new n3 gives [n3, n1, n2].
        int index = noteList.indexOf(note);
        if (index != -1) {
            noteList.set(index, note);
        } else {
            noteList.add(0, note);
        }
        adapter.notifyDataSetChanged();
    }
}
