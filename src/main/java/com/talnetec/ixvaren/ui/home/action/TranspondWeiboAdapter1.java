/*
 * Binds reposts of a weibo into rows with avatar, user name, formatted content and time. Child
 * views are cached in a ViewHolder stored as a keyed tag on each row. Both click listeners are
 * rebound on every bind so recycled rows act on their current weibo: the avatar opens the poster's
 * profile and the row opens the repost in WeiboDetailActivity1.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.home.WeiboDetailActivity1;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;

import java.util.List;

/**
 * 转发列表：每行为转发者的头像、名字、转发时写的内容和时间，点击打开这条转发微博
 */
public class TranspondWeiboAdapter1 extends WeiboActionContentAdapter {

    public TranspondWeiboAdapter1(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_transpond_weibo_list1, null);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // A keyed setTag needs an application resource id as its key; the string id serves
            // only as that key and must match the getTag call below.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Every entry must be a Weibo; any other BaseModel in the list throws ClassCastException
        // here.
        final Weibo transpondWeibo = (Weibo) baseModelList.get(position);
        LoadImageUtil.loadImage(context, transpondWeibo.getUserface(), R.drawable.default_avatar,
                R.drawable.default_avatar, holder.ivAvatar);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonOperation.showUserInfo(context, transpondWeibo.getUid());
            }
        });
        holder.tvName.setText(transpondWeibo.getUsername());
        // WeiboContentUtil formats the raw content into the TextView instead of a plain setText.
        WeiboContentUtil.setMessageContent(context, transpondWeibo.getContent(), holder.tvContent);
        holder.tvTime.setText(DatetimeUtil.convertDateTime(transpondWeibo.getTimestamp()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送中的临时微博还不能打开
                if (transpondWeibo.getWeiboId() > 0) {
                    Intent intent = new Intent(context, WeiboDetailActivity1.class);
                    intent.putExtra("weibo", transpondWeibo);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of child views, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
    }
}
