/*
 * Lists course message groups. Each row shows the course title, the sender and text of its latest
 * message, its time, an unread badge, and a muted icon when notifications for that course are off.
 * The adapter reads the caller's list directly, so changes to that list appear after
 * notifyDataSetChanged. Tapping a row turns the course into JSON with TeachingBiz.GSON and opens
 * CourseMessageListActivity with it as the "tcourse" extra.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;
import com.talnetec.ixvaren.ui.teaching.model.TMessageGroup;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;

import java.util.List;

/**
 * 课程消息的会话组：课程名、最新消息、未读数，关闭了提醒的课程显示免打扰图标；点击进入该课程的消息
 */
public class TeachingMessageGroupAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; each element must be a TCourse because getView casts it.
     */
    private List<TMessageGroup> groupList;

    public TeachingMessageGroupAdapter(Context context, List<TMessageGroup> groupList) {
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when the list above it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_message_group, null);
        }
        TCourse course = (TCourse) groupList.get(position);
        // A course with no messages gives null here; content and time are then set to empty text
        // so a recycled row does not keep old text.
        TCourseMessage message = course.getLastestMessage();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(course.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(message == null ? ""
                : message.getSender().getName() + "：" + message.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(message == null ? ""
                : DatetimeUtil.convertDateTime(message.getTimestamp()));
        TextView tvCount = (TextView) convertView.findViewById(R.id.tv_new_msg_count);
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the unread count
        // is 0.
        tvCount.setVisibility(course.getUnReadMessageCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        tvCount.setText(StringUtil.genNewMsgCountStringMax99(course.getUnReadMessageCount()));
        // The muted icon is the inverse of the stored per-course notify flag: it is visible when
        // that flag is false.
        convertView.findViewById(R.id.iv_no_notify).setVisibility(
                TeachingPreference.getCourseMessageIfNotify(course.getId()) ? View.GONE : View.VISIBLE);
        convertView.setTag(R.string.convertview_clicklistener_tag, course);
        convertView.setOnClickListener(click);
        return convertView;
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CourseMessageListActivity.class);
            // The course goes as a JSON string rather than as an object extra, so the receiving
            // screen has to parse it back.
            intent.putExtra("tcourse", TeachingBiz.GSON.toJson(v.getTag(R.string.convertview_clicklistener_tag)));
            context.startActivity(intent);
        }
    };
}
