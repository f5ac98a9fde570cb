/*
 * Shows each term with its period name and time window, reusing the outline row layout. A tap
 * opens ChooseCourseActivity with the term passed under "eletive_one_line". Each term is an
 * ElectiveOutLine, so the next screen reads it under the same key used one step earlier.
 */
package com.talnetec.ixvaren.ui.home.app.education.course.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.education.course.ChooseCourseActivity;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveOutLine;

import java.util.List;

/**
 * 选课计划的学期列表，点击进入该学期的选课
 */
public class ChooseCourseTermAdapter extends ZYAdapter {

    public ChooseCourseTermAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_course_outline, null);
        }
        final ElectiveOutLine outLine = (ElectiveOutLine) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(outLine.getPeriodName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(context.getString(
                R.string.choose_course_time_format, outLine.getStartTime(), outLine.getEndTime()));
        // The listener is set on every bind, so a recycled row opens the term it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseCourseActivity.class);
                intent.putExtra("eletive_one_line", outLine);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
