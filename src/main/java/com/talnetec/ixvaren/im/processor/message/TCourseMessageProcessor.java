package com.talnetec.ixvaren.im.processor.message;

import android.content.Intent;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.TCourseMessageDao;
import com.talnetec.ixvaren.local.data.TCourseMessageGroupDao;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.ixvaren.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateNewTechingMessageCount;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学推送来的课程消息：存入本地，正在看这门课程的消息时不计未读，否则未读数加一并（课程开着提醒时）通知，
 * 然后发出更新事件。data: {"course": 课程, "message": 课程消息}
 */
public class TCourseMessageProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        TCourseMessage message = TeachingBiz.GSON.fromJson(data.getJSONObject("message").toString(), TCourseMessage.class);
        message.processTypeData();
        TCourseMessageDao.getInstance().insertOrUpdateOneCourseMessage(message);

        TCourseMessageGroupDao groupDao = TCourseMessageGroupDao.getInstance();
        TCourse course = groupDao.getCourse(message.getCourseId());
        if (course == null) {
            course = TeachingBiz.GSON.fromJson(data.getJSONObject("course").toString(), TCourse.class);
        }
        course.setLastestMessage(message);

        boolean fromOther = message.getSender().getId() != App.getCurrentUser().getId();
        if (fromOther && !service.isShowing(IMRelatedActivityStatus.IMRelatedActivity.T_COURSE, course.getId())) {
            course.setUnReadMessageCount(course.getUnReadMessageCount() + 1);
            EventBus.getDefault().post(new UpdateNewTechingMessageCount(1));
            if (TeachingPreference.getCourseMessageIfNotify(course.getId())) {
                Intent intent = new Intent(service, CourseMessageListActivity.class);
                intent.putExtra("tcourse", TeachingBiz.GSON.toJson(course));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.getNotificationManager().notify(MessageNotificationManager.NotificationType.T_COURSE,
                        (int) course.getId(), course.getTitle(), message.getContent(), intent);
            }
        }
        groupDao.insertOrUpdateOneCourse(course);
        EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(course, message));
    }
}
