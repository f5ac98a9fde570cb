/*
 * Binds Comment rows for a ListView with the view-holder pattern and turns row taps into events.
 * Each row is inflated once, together with its holder and one shared click listener. Every getView
 * then rebinds the holder's views and re-tags the row with its current comment, which the listener
 * posts as an ObtainFocusEvent.
 */
package com.talnetec.ixvaren.ui.newsfeed;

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
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.ui.newsfeed.event.ObtainFocusEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 资讯的评论：头像、昵称、时间、内容。点击一条评论让评论输入框获取焦点
 */
public class NewsfeedCommentAdapter extends ZYAdapter {

    public NewsfeedCommentAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_newsfeed_comment, null);
            holder = new ViewHolder();
            holder.ivFace = (ImageView) convertView.findViewById(R.id.iv_face);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            // Keyed tags need resource ids as keys, so two string ids keep the holder and the
            // comment in separate slots on the same view.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
            // Attached once when the row is created; recycled rows keep it, and the comment tag
            // set below tells it which comment was tapped.
            convertView.setOnClickListener(commentClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        Comment comment = (Comment) baseModelList.get(position);
        LoadImageUtil.loadImage(context, comment.getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivFace);
        holder.tvName.setText(comment.getUname());
        holder.tvTime.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));
        holder.tvContent.setText(comment.getContent());
        // Reset on every bind, so a recycled row reports the comment it shows now, not the one it
        // showed before.
        convertView.setTag(R.string.convertview_clicklistener_tag, comment);
        return convertView;
    }

    /**
     * One instance serves all rows; it reads the comment from the tapped view rather than
     * capturing one.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new ObtainFocusEvent((Comment) v.getTag(R.string.convertview_clicklistener_tag)));
        }
    };

    private static class ViewHolder {
        ImageView ivFace;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
    }
}
