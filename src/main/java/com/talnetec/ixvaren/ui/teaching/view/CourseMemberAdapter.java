/*
 * List adapter that shows each course member's name, college and medium avatar. Items must be
 * TCourseMember, and only the TUser inside them is read.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.model.TUser;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMember;

import java.util.List;

/**
 * 课程成员列表
 */
public class CourseMemberAdapter extends ZYAdapter {

    public CourseMemberAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the teacher search row layout, whose name, college and avatar views are
            // filled below.
            convertView = View.inflate(context, R.layout.item_search_teacher, null);
        }
        // A non-TCourseMember item fails the cast, and a member with no user fails on getName.
        TUser user = ((TCourseMember) baseModelList.get(position)).getUser();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.tv_college)).setText(user.getCollege());
        // Each rebind sets all three views again, so a recycled row shows no data from an earlier
        // member.
        LoadImageUtil.loadImage(context, user.getMediumAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, (ImageView) convertView.findViewById(R.id.iv_avatar));
        return convertView;
    }
}
