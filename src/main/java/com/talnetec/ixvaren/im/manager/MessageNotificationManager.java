package com.talnetec.ixvaren.im.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talnetec.ixvaren.R;

/**
 * 推送消息的系统通知：每类消息、每个组一条通知，打开对应界面时清除
 */
public class MessageNotificationManager {

    public enum NotificationType {
        PL, MEETING, NCM, T_COURSE, FRESHMAN
    }

    private static final String CHANNEL_ID = "im_message";

    private Context context;
    private NotificationManager notificationManager;

    public MessageNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.new_message_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 同一类型同一组的新通知替换旧的
     */
    public void notify(NotificationType type, int groupId, String title, String content, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getActivity(context, groupId, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pi);
        notificationManager.notify(type.name(), groupId, builder.build());
    }

    /**
     * groupId 为 0 时清除该类全部通知
     */
    public void clear(NotificationType type, int groupId) {
        if (groupId != 0) {
            notificationManager.cancel(type.name(), groupId);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (android.service.notification.StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                if (type.name().equals(sbn.getTag())) {
                    notificationManager.cancel(sbn.getTag(), sbn.getId());
                }
            }
        }
    }
}
