/*
 * Adapter for note rows showing text and time. Each row keeps its TNote as a view tag, and one
 * shared listener reads the tag back to open AddNoteActivity with that note and the adapter's
 * course.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.course.AddNoteActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TNote;

import java.util.List;

/**
 * 笔记列表，点击一条笔记编辑它
 */
public class NoteSpaceAdapter extends ZYAdapter {
    /**
     * Set through setCourse. If it was never set, the tcourse extra is sent as null.
     */
    private TCourse1 course;

    public NoteSpaceAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    public void setCourse(TCourse1 course) {
        this.course = course;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_note, null);
        }
        // Every item must be a TNote, or this cast throws.
        TNote note = (TNote) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(note.getNoteText());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(note.getAddTime()));
        // The tag is replaced on every bind, so a recycled row opens the note it currently shows.
        convertView.setTag(R.string.convertview_clicklistener_tag, note);
        convertView.setOnClickListener(click);
        return convertView;
    }

    /**
     * One listener instance serves all rows. It relies on the view tag rather than on a position
     * captured at bind time.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, AddNoteActivity.class);
            intent.putExtra("tnote", (TNote) v.getTag(R.string.convertview_clicklistener_tag));
            // The course is read when the click happens, so a later setCourse call also affects
            // rows already on screen.
            intent.putExtra("tcourse", course);
            context.startActivity(intent);
        }
    };
}
