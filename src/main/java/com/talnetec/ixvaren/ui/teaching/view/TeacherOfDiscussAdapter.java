/*
 * Binds a teacher's talks into rows of title, author, time and content; this adapter sets no click
 * handling on the rows.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.model.TTalk;

import java.util.List;

/**
 * 教师空间的讨论和提问
 */
public class TeacherOfDiscussAdapter extends ZYAdapter {

    public TeacherOfDiscussAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_talk, null);
        }
        TTalk talk = (TTalk) baseModelList.get(position);
        // Question-type talks get the localized question label and a full-width colon before the
        // title, and every other type shows the bare title. equals is called on the constant, so a
        // null type just gets the plain title.
        String title = TTalk.TYPE_QUESTION.equals(talk.getType())
                ? context.getString(R.string.ask_question) + "：" + talk.getTitle() : talk.getTitle();
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(talk.getUser().getName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(talk.getAddTime()));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(talk.getContent());
        return convertView;
    }
}
