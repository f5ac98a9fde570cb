/*
 * Adapter for teacher search rows showing name, college and medium avatar. Each row carries its
 * TUser as a view tag, and the shared listener turns that user into JSON and opens
 * TeacherDetailActivity with it under tteacher.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.model.TUser;
import com.talnetec.ixvaren.ui.teaching.teacher.TeacherDetailActivity;

import java.util.List;

/**
 * 教师搜索结果，点击打开教师详情
 */
public class SearchTeacherAdapter extends ZYAdapter {

    public SearchTeacherAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_teacher, null);
        }
        // Every item must be a TUser, or this cast throws.
        TUser teacher = (TUser) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(teacher.getName());
        ((TextView) convertView.findViewById(R.id.tv_college)).setText(teacher.getCollege());
        LoadImageUtil.loadImage(context, teacher.getMediumAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, (ImageView) convertView.findViewById(R.id.iv_avatar));
        // The tag is reset on each bind, so a recycled row opens the teacher it now displays.
        convertView.setTag(R.string.convertview_clicklistener_tag, teacher);
        convertView.setOnClickListener(click);
        return convertView;
    }

    /**
     * One listener serves all rows and finds its teacher through the tag, not through a captured
     * position.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TeacherDetailActivity.class);
            // A default Gson writes fields under their SerializedName keys, such as medium_avatar,
            // and leaves out null fields such as an unset college.
            intent.putExtra("tteacher", new GsonBuilder().create().toJson(
                    v.getTag(R.string.convertview_clicklistener_tag)));
            context.startActivity(intent);
        }
    };
}
