/*
 * Renders MeetingMessage rows with the item_personal_letter layout: sender avatar and name, text,
 * a strip of attached picture thumbnails and a send-status line. Messages from the meeting side
 * show the meeting's logo and name, so setMeeting must be called before such a row is drawn. A tap
 * on a failed message goes to the hosting MeetingMessageActivity1, which must therefore be the
 * adapter's context.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;

import java.util.List;

/**
 * 会议消息的适配器：发送者、内容、图片和发送状态；发送失败的点击重发
 */
public class MeetingMessageAdapter extends ZYAdapter {
    /**
     * Null until setMeeting is called, and read only for messages of type TYPE_FROM_PROVIDER.
     */
    private Meeting meeting;

    public MeetingMessageAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike MeetingAdapter, this adapter keeps no holder, so every bind looks up its views
        // again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_personal_letter, null);
        }
        final MeetingMessage msg = (MeetingMessage) baseModelList.get(position);
        // 会议方发出的消息用会议的名称和图标
        boolean fromProvider = msg.getType() == MeetingMessage.TYPE_FROM_PROVIDER;
        LoadImageUtil.loadImage(context, fromProvider ? meeting.getLogo() : msg.getMakerFace(),
                R.drawable.default_avatar, R.drawable.default_avatar,
                (ImageView) convertView.findViewById(R.id.iv_avatar));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(fromProvider ? meeting.getName() : msg.getMakerName());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.getContent());

        LinearLayout llPics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
        // Thumbnails are rebuilt from scratch on each bind; without this clear, a recycled row
        // would keep the previous message's pictures.
        llPics.removeAllViews();
        // Every thumbnail is a square of pl_pic_size pixels, so a message with 3 pictures adds
        // three size-by-size ImageViews.
        int size = context.getResources().getDimensionPixelSize(R.dimen.pl_pic_size);
        for (AttachPic pic : msg.getAttachPics()) {
            ImageView iv = new ImageView(context);
            llPics.addView(iv, new LinearLayout.LayoutParams(size, size));
            LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
                    R.drawable.default_attach_image, iv);
        }
        // Hidden when there are no pictures, so an empty container takes no space.
        llPics.setVisibility(msg.getAttachPics().isEmpty() ? View.GONE : View.VISIBLE);

        // 发送中 2，失败 1：失败的可点击重发
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_send_status);
        if (msg.getSendStatus() == 1) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.send_failure_click_resend);
            tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MeetingMessageActivity1) context).resend(msg);
                }
            });
        } else if (msg.getSendStatus() == 2) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.sending);
            // Clears any resend listener left over from a failed message this recycled view showed
            // before.
            tvStatus.setOnClickListener(null);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
        return convertView;
    }
}
