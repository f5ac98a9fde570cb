/*
 * Binds each Meeting in the list inherited from ZYAdapter to an item_meeting view, reusing
 * recycled views through a ViewHolder. Tapping a row opens MeetingMessageActivity1 for that
 * meeting. The list must hold only Meeting objects, because each row is cast without a check.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Meeting;

import java.util.List;

/**
 * 会议列表的适配器：名称、开始时间、地点、参会状态；点击进入会议消息
 */
public class MeetingAdapter extends ZYAdapter {

    public MeetingAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On the first use of a row view, it inflates the layout and caches the child lookups in a
        // holder stored as the tag, so recycled views skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_meeting, null);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Meeting meeting = (Meeting) baseModelList.get(position);
        // The default serving logo is used both as the placeholder and as the error image.
        LoadImageUtil.loadImage(context, meeting.getLogo(), R.drawable.default_serving_logo,
                R.drawable.default_serving_logo, holder.ivLogo);
        holder.tvName.setText(meeting.getName());
        holder.tvTime.setText(DatetimeUtil.toTimeString(meeting.getBeginTime()));
        holder.tvAddress.setText(meeting.getAddress());
        holder.tvState.setText(meeting.getStateStringRes());

        // The listener is replaced on every bind, so a recycled view opens the meeting it now
        // shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MeetingMessageActivity1.class);
                // The meeting object itself travels as the "meeting" extra, so Meeting must be a
                // type an Intent can carry.
                intent.putExtra("meeting", meeting);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView ivLogo;
        TextView tvName, tvTime, tvAddress, tvState;
    }
}
