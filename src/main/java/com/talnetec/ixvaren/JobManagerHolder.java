/*
 * Lazily creates and caches five job queues, one each for weibo posts, personal letters, one-step
 * relation, course and meeting messages, each with its own id and at most one consumer so its jobs
 * run one after another. The single instance is also registered on the default EventBus and passes
 * the text of any ToastEvent it receives to App.Logger.t.
 */
package com.talnetec.ixvaren;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.talnetec.ixvaren.ui.home.event.ToastEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 持有各类发送任务的队列（微博、私信、一度人脉消息、课程消息），第一次使用时创建。
 * 也负责把任务发出的 ToastEvent 提示给用户。
 */
public class JobManagerHolder {
    private static JobManagerHolder instance;

    private JobManager publishWeiboJobManager;
    private JobManager publishPersonalLetterJobManager;
    private JobManager publishOneStepRelationMessageJobManager;
    private JobManager publishTCourseMessageJobManager;
    private JobManager publishMeetingMessageJobManager;

    private JobManagerHolder() {
    }

    /**
     * Synchronized on the class so only one instance is built; the isRegistered check lets each
     * call re-register the instance if it was unregistered, without registering it twice.
     */
    public static synchronized JobManagerHolder getInstance() {
        if (instance == null) {
            instance = new JobManagerHolder();
        }
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    /**
     * The id keeps each queue apart; zero minimum consumers lets an idle queue run with no
     * consumer thread, and a maximum of one makes its jobs run one at a time.
     */
    private static JobManager createJobManager(String id) {
        Configuration configuration = new Configuration.Builder(App.getAppContext())
                .id(id)
                .minConsumerCount(0)
                .maxConsumerCount(1)
                .build();
        return new JobManager(App.getAppContext(), configuration);
    }

    /**
     * Synchronized getters make concurrent first calls share one JobManager per queue.
     */
    public synchronized JobManager getPublishWeiboJobManager() {
        if (publishWeiboJobManager == null) {
            publishWeiboJobManager = createJobManager("publish_weibo");
        }
        return publishWeiboJobManager;
    }

    public synchronized JobManager getPublishPersonalLetterJobManager() {
        if (publishPersonalLetterJobManager == null) {
            publishPersonalLetterJobManager = createJobManager("publish_personal_letter");
        }
        return publishPersonalLetterJobManager;
    }

    public synchronized JobManager getPublishOneStepRelationMessageJobManager() {
        if (publishOneStepRelationMessageJobManager == null) {
            publishOneStepRelationMessageJobManager = createJobManager("publish_one_step_relation_message");
        }
        return publishOneStepRelationMessageJobManager;
    }

    public synchronized JobManager getPublishTCourseMessageJobManager() {
        if (publishTCourseMessageJobManager == null) {
            publishTCourseMessageJobManager = createJobManager("publish_tcourse_message");
        }
        return publishTCourseMessageJobManager;
    }

    public synchronized JobManager getPublishMeetingMessageJobManager() {
        if (publishMeetingMessageJobManager == null) {
            publishMeetingMessageJobManager = createJobManager("publish_meeting_message");
        }
        return publishMeetingMessageJobManager;
    }

    /**
     * Delivered on the main thread. Text wins over the resource id; a resource id of 0 means none,
     * and an event with neither shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        if (event.getText() != null) {
            App.Logger.t(App.getAppContext(), event.getText());
        } else if (event.getTextRes() != 0) {
            App.Logger.t(App.getAppContext(), event.getTextRes());
        }
    }
}
