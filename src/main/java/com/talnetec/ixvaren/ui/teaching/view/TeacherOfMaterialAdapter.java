/*
 * Shows a teacher's files as rows of file name and type icon, reusing the lesson item layout.
 * Tapping a row opens that file through CommonOperation.openDocument with its media URI and name.
 * The file is kept on the row as a tag, so the single shared listener knows which file a recycled
 * row holds now.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.model.TFile;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

/**
 * 教师的资料文件，点击打开文件
 */
public class TeacherOfMaterialAdapter extends ZYAdapter {

    public TeacherOfMaterialAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lesson_type_lesson, null);
        }
        TFile file = (TFile) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(file.getFilename());
        ((ImageView) convertView.findViewById(R.id.iv_lesson_type_icon)).setImageResource(file.getLessonTypeIcon());
        // The tag is replaced on every bind, so a reused row opens the file it shows now.
        convertView.setTag(R.string.convertview_clicklistener_tag, file);
        convertView.setOnClickListener(click);
        return convertView;
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TFile file = (TFile) v.getTag(R.string.convertview_clicklistener_tag);
            CommonOperation.openDocument(context, file.getMediaUri(), file.getFilename());
        }
    };
}
