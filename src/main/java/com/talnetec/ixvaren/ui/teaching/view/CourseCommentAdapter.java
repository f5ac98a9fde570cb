/*
 * List adapter that draws each comment row with avatar, name, text and formatted time. It reads
 * each item through the list inherited from ZYAdapter.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.model.TComment;

import java.util.List;

/**
 * 课程评论列表
 */
public class CourseCommentAdapter extends ZYAdapter {

    public CourseCommentAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. All four views are set again below, so nothing from its
        // earlier position remains.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_comment, null);
        }
        // Every item must be a TComment, or this cast throws ClassCastException.
        TComment comment = (TComment) baseModelList.get(position);
        // getUser() is dereferenced twice here and below, so a comment without a user throws a
        // NullPointerException.
        LoadImageUtil.loadImage(context, comment.getUser().getFace(), R.drawable.default_avatar,
                R.drawable.default_avatar, (ImageView) convertView.findViewById(R.id.iv_avatar));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.getUser().getName());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(comment.getAddTime()));
        return convertView;
    }
}
