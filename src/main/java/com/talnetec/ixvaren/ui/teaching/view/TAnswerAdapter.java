/*
 * Binds each answer of a question into a row with the answerer's avatar, name, text, time and
 * reply count, and sends taps to the all-replies screen. The row and its reply button share one
 * click listener. Both carry the answer as a tag, and the listener tells them apart by view id, so
 * only the reply button adds a prefilled reply prefix. The course from setCourse is forwarded with
 * every launch, so it should be set before rows are tapped.
 */
package com.talnetec.ixvaren.ui.teaching.view;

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
import com.talnetec.ixvaren.ui.teaching.course.AllReplyActivity;
import com.talnetec.ixvaren.ui.teaching.model.TAnswer;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;

import java.util.List;

/**
 * 提问的回答列表，每条带回复数；点击打开该回答的全部回复，点“回复”时输入框预填回答者
 */
public class TAnswerAdapter extends ZYAdapter {
    /**
     * Course forwarded to AllReplyActivity as the "tcourse" extra; it stays null until setCourse
     * is called.
     */
    private TCourse1 course;

    public TAnswerAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    public void setCourse(TCourse1 course) {
        this.course = course;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_answer, null);
        }
        TAnswer answer = (TAnswer) baseModelList.get(position);
        LoadImageUtil.loadImage(context, answer.getAnswerUser().getFace(), R.drawable.default_avatar,
                R.drawable.default_avatar, (ImageView) convertView.findViewById(R.id.iv_avatar));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(answer.getAnswerUser().getName());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(answer.getAnswerText());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(answer.getAddTime()));
        TextView tvReplyCount = (TextView) convertView.findViewById(R.id.tv_reply_count);
        // A null reply list counts as zero, so the header shows a count of 0 instead of failing.
        tvReplyCount.setText(context.getString(R.string.all_reply_title,
                answer.getReplies() == null ? 0 : answer.getReplies().size()));
        View tvReply = convertView.findViewById(R.id.tv_reply);
        // Tags are rewritten on every bind because a recycled row would otherwise keep the answer
        // it showed before.
        convertView.setTag(R.string.convertview_clicklistener_tag, answer);
        tvReply.setTag(R.string.convertview_clicklistener_tag, answer);
        convertView.setOnClickListener(click);
        tvReply.setOnClickListener(click);
        return convertView;
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TAnswer answer = (TAnswer) v.getTag(R.string.convertview_clicklistener_tag);
            Intent intent = new Intent(context, AllReplyActivity.class);
            intent.putExtra("tanswer", answer);
            intent.putExtra("tcourse", course);
            // Only the reply button adds the prefix, which puts the answerer's name between the
            // reply word and a full-width colon for the input box on the next screen.
            if (v.getId() == R.id.tv_reply) {
                intent.putExtra("treply_user_name", "回复 " + answer.getAnswerUser().getName() + "：");
            }
            context.startActivity(intent);
        }
    };
}
