package com.talnetec.ixvaren.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.processor.message.FreshmanProcessor;
import com.talnetec.ixvaren.im.processor.message.MeetingMessageProcessor;
import com.talnetec.ixvaren.im.processor.message.NoticeCenterMessageProcessor;
import com.talnetec.ixvaren.im.processor.message.OneStepRelationMessageProcessor;
import com.talnetec.ixvaren.im.processor.message.PersonalLetterProcessor;
import com.talnetec.ixvaren.im.processor.message.RemindMessageProcessor;
import com.talnetec.ixvaren.im.processor.message.ServingMessageProcessor;
import com.talnetec.ixvaren.im.processor.message.TCourseMessageProcessor;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 推送服务：登录用户以持久会话连到 R.string.im_url 的 MQTT 服务器，订阅自己的主题
 * (TOPIC_PREFIX + uid，QoS 1，离线时的消息在下次连上时补发)。每条推送是
 * {"category": 类别, "data": {...}}，按类别交给对应的 MessageProcessor。
 */
public class IMService extends Service implements MqttCallbackExtended {

    public static final String TOPIC_PREFIX = "ixvaren/user/";
    /** 教学消息的主题（R.string.teaching_im_url 与 im_url 是同一服务器） */
    public static final String TEACHING_TOPIC_PREFIX = "ixvaren/teaching/user/";
    private static final String TAG = "IMService";

    private final Map<String, MessageProcessor> processors = new HashMap<String, MessageProcessor>();
    private final Map<IMRelatedActivityStatus.IMRelatedActivity, IMRelatedActivityStatus> activityStatusMap =
            new ConcurrentHashMap<IMRelatedActivityStatus.IMRelatedActivity, IMRelatedActivityStatus>();
    private MessageNotificationManager notificationManager;
    private MqttAsyncClient client;
    private String topic;
    private String teachingTopic;
    private volatile boolean subscribed;

    @Override
    public void onCreate() {
        super.onCreate();
        processors.put("pl", new PersonalLetterProcessor());
        processors.put("freshman", new FreshmanProcessor());
        processors.put("tcourse_message", new TCourseMessageProcessor());
        processors.put("meeting", new MeetingMessageProcessor());
        processors.put("serving", new ServingMessageProcessor());
        processors.put("one_step_relation", new OneStepRelationMessageProcessor());
        processors.put("notice_center", new NoticeCenterMessageProcessor());
        processors.put("remind", new RemindMessageProcessor());
        notificationManager = new MessageNotificationManager(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 已连接或正在连接时什么也不做；没有登录用户时不连接
     */
    private synchronized void connect() {
        User user = App.getCurrentUser();
        if (user == null || client != null) {
            return;
        }
        topic = TOPIC_PREFIX + user.getId();
        try {
            client = new MqttAsyncClient(getString(R.string.im_url), "ixvaren_" + user.getId(), new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(false);
            options.setAutomaticReconnect(true);
            options.setUserName(String.valueOf(user.getId()));
            options.setPassword(App.getToken().toCharArray());
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    App.Logger.e(TAG, "connect failure", exception);
                    synchronized (IMService.this) {
                        if (client != null && client == asyncActionToken.getClient()) {
                            try {
                                client.close();
                            } catch (MqttException e) {
                                App.Logger.e(TAG, "close failure", e);
                            }
                            client = null;
                        }
                    }
                }
            });
        } catch (MqttException e) {
            App.Logger.e(TAG, "connect failure", e);
            client = null;
        }
    }

    /**
     * 是否已连上并订阅了自己的主题
     */
    public boolean isConnected() {
        return subscribed && client != null && client.isConnected();
    }

    @Override
    public synchronized void connectComplete(boolean reconnect, String serverURI) {
        if (teachingTopic != null) {
            subscribeTeaching();
        }
        try {
            client.subscribe(topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    subscribed = true;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    App.Logger.e(TAG, "subscribe failure", exception);
                }
            });
        } catch (MqttException e) {
            App.Logger.e(TAG, "subscribe failure", e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        subscribed = false;
        App.Logger.e(TAG, "connection lost", cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            JSONObject obj = new JSONObject(new String(message.getPayload(), Charset.forName("UTF-8")));
            MessageProcessor processor = processors.get(obj.getString("category"));
            if (processor != null) {
                processor.process(this, obj.getJSONObject("data"));
            }
        } catch (Exception e) {
            // 一条坏消息不能断开连接
            App.Logger.e(TAG, "process message failure", e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * 该类界面是否正在前台显示这个组
     */
    public boolean isShowing(IMRelatedActivityStatus.IMRelatedActivity activity, Object groupId) {
        IMRelatedActivityStatus status = activityStatusMap.get(activity);
        return status != null && status.isShowing(groupId);
    }

    public MessageNotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Subscribe
    public void onUpdateIMRelatedActivityStatusEvent(UpdateIMRelatedActivityStatusEvent event) {
        activityStatusMap.put(event.getStatus().getActivity(), event.getStatus());
    }

    /**
     * 教学页载入了空间：开始接收课程消息
     */
    @Subscribe
    public synchronized void onStartManageTeachingMqttEvent(OnStartManageTeachingMqttEvent event) {
        User user = App.getCurrentUser();
        if (user == null) {
            return;
        }
        teachingTopic = TEACHING_TOPIC_PREFIX + user.getId();
        if (client != null && client.isConnected()) {
            subscribeTeaching();
        }
    }

    private void subscribeTeaching() {
        try {
            client.subscribe(teachingTopic, 1);
        } catch (MqttException e) {
            App.Logger.e(TAG, "subscribe failure", e);
        }
    }

    @Subscribe
    public void onClearNotificationEvent(ClearNotificationEvent event) {
        notificationManager.clear(event.getType(), event.getId());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (client != null) {
            try {
                client.disconnect();
                client.close();
            } catch (MqttException e) {
                App.Logger.e(TAG, "disconnect failure", e);
            }
            client = null;
        }
        super.onDestroy();
    }
}
