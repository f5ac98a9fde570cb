/*
 * Binds a course's questions into rows with title, asker, time and answer count, and opens the
 * question detail when a row is tapped. getView stores the question on the row as a tag and the
 * shared listener reads it back, so the detail screen gets the question that the recycled row
 * currently shows. The course from setCourse travels with each launch as the "tcourse" extra.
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
import com.talnetec.ixvaren.ui.teaching.course.TProblemDetailActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TProblem;

import java.util.List;

/**
 * 课程的提问列表，点击打开提问详情
 */
public class TProblemAdapter extends ZYAdapter {
    private TCourse1 course;

    public TProblemAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    public void setCourse(TCourse1 course) {
        this.course = course;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_problem, null);
        }
        TProblem problem = (TProblem) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(problem.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(problem.getUser().getName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(problem.getAddTime()));
        ((TextView) convertView.findViewById(R.id.tv_answer_count)).setText(
                context.getString(R.string.theaching_answerer_number, problem.getAnswerCount()));
        // Re-tagging on each bind keeps a recycled row pointing at its new question, not the one
        // it held before.
        convertView.setTag(R.string.convertview_clicklistener_tag, problem);
        convertView.setOnClickListener(click);
        return convertView;
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TProblemDetailActivity.class);
            intent.putExtra("tproblem", (TProblem) v.getTag(R.string.convertview_clicklistener_tag));
            intent.putExtra("tcourse", course);
            context.startActivity(intent);
        }
    };
}
