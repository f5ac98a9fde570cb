package com.talnetec.ixvaren.im.processor.message;

import android.content.Intent;

import com.google.gson.Gson;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.MeetingMessageDao;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.ui.message.meeting.MeetingMessageActivity1;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的会议消息：存入本地，正在看这个会议时不计未读，否则未读数加一并通知，然后发出更新事件。
 * data: {"meeting": 会议, "message": 会议消息}
 */
public class MeetingMessageProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        Gson gson = new Gson();
        Meeting meeting = gson.fromJson(data.getJSONObject("meeting").toString(), Meeting.class);
        MeetingMessage msg = gson.fromJson(data.getJSONObject("message").toString(), MeetingMessage.class);
        meeting.setLastMessage(msg);

        MeetingMessageDao.getInstance().insertOrUpdateServingMessage(msg, meeting.getId());
        MeetingDao meetingDao = MeetingDao.getInstance();
        meetingDao.insertOrUpdateServing(meeting);
        if (!service.isShowing(IMRelatedActivityStatus.IMRelatedActivity.MEETING, meeting.getId())) {
            meeting.setNewMessageCount(meetingDao.increaseUnreadCount(meeting.getId()));
            if (meeting.notificationIsOpened()) {
                Intent intent = new Intent(service, MeetingMessageActivity1.class);
                intent.putExtra("meeting", meeting);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.getNotificationManager().notify(MessageNotificationManager.NotificationType.MEETING,
                        meeting.getId(), meeting.getGroupTitle(), msg.getContent(), intent);
            }
        }
        EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting,
                Collections.singletonList(msg)));
    }
}
