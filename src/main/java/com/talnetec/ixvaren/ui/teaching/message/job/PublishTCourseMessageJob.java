/*
 * Background job that publishes one course message. It saves the course and the pending message
 * locally, sends the content to the server, and replaces the local message with the server's copy
 * on success or marks it failed on any exception. Either way it saves both records again and posts
 * an EventBus event so observers can refresh. setCourse and setCourseMessage must both be called
 * before onRun.
 */
package com.talnetec.ixvaren.ui.teaching.message.job;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.local.data.TCourseMessageDao;
import com.talnetec.ixvaren.local.data.TCourseMessageGroupDao;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;

import org.greenrobot.eventbus.EventBus;

public class PublishTCourseMessageJob extends BasePublishMessageJob {
    private TCourse course;
    private TCourseMessage courseMessage;
    private TCourseMessageGroupDao tCourseMessageGroupDao;
    private TCourseMessageDao tCourseMessageDao;

    /**
     * The group string is passed to the base job and is also used as the log tag when sending
     * fails.
     */
    public PublishTCourseMessageJob(String group) {
        super(group);
        tCourseMessageGroupDao = TCourseMessageGroupDao.getInstance();
        tCourseMessageDao = TCourseMessageDao.getInstance();

    }

    /**
     * Uses a fixed group name, so every job built this way shares that group.
     */
    public PublishTCourseMessageJob() {
        this("publish_tcourse_message_job");
    }


    @Override
    public void onRun() throws Throwable {
        super.onRun();

        // The first save lets the pending message be stored locally before the network call; an
        // exception here also lands in the failure branch.
        try {
            // 先保存到数据库
            tCourseMessageGroupDao.insertOrUpdateOneCourse(course);
            tCourseMessageDao.insertOrUpdateOneCourseMessage(courseMessage);

            // 发送消息
            TCourseMessage message = TeachingBiz.publishCourseMessage(
                    course.getId(), courseMessage.getContent());
            // 服务器不会保存客户端的缓存ID和任务ID，所以这里要重新设置一下
            message.setCacheId(courseMessage.getCacheId());
            message.setJobId(courseMessage.getJobId());
            // Status 0 is the success value set here; the failure branch sets 2.
            message.setSendStatus(0);
            // From here on the server's copy is what gets saved and posted, now carrying the local
            // cache and job ids.
            courseMessage = message;

            // 保存群和消息到数据库
            course.setLastestMessage(message);

        } catch (Exception e) {
            // courseMessage is still the local object in this branch, because the replacement
            // happens only after a successful publish.
            App.Logger.e(group, "", e);
            // 如果发送失败，则标识为发送失败
            courseMessage.setSendStatus(2);
            course.setLastestMessage(courseMessage);
        }

        // These saves run in both outcomes, so the local records always end with either the server
        // copy or the failed-status copy.
        tCourseMessageDao.insertOrUpdateOneCourseMessage(courseMessage);
        tCourseMessageGroupDao.insertOrUpdateOneCourse(course);
        EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(
                course, courseMessage));
    }

    public void setCourse(TCourse course) {
        this.course = course;
    }

    public void setCourseMessage(TCourseMessage courseMessage) {
        this.courseMessage = courseMessage;
    }
}
