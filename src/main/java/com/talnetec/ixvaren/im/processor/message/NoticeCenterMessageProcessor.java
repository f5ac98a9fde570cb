package com.talnetec.ixvaren.im.processor.message;

import android.content.Intent;

import com.google.gson.Gson;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.model.NoticeCenter;
import com.talnetec.ixvaren.model.NoticeCenterMessage;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateNoticeCenterMessageEvent;
import com.talnetec.ixvaren.ui.message.notice_center.NoticeCenterMessageListActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的通知：存入通知中心，正在看通知中心时记为已读，否则通知，然后发出更新事件。
 * data: 通知（NoticeCenterMessage）
 */
public class NoticeCenterMessageProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        NoticeCenterMessage ncm = new Gson().fromJson(data.toString(), NoticeCenterMessage.class);
        boolean showing = service.isShowing(IMRelatedActivityStatus.IMRelatedActivity.NCM, "");
        NoticeCenterMessageDao.getInstance().insertOrUpdate(ncm, showing);
        if (!showing) {
            Intent intent = new Intent(service, NoticeCenterMessageListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.getNotificationManager().notify(MessageNotificationManager.NotificationType.NCM, 1,
                    NoticeCenter.getInstance().getGroupTitle(), ncm.getTitle(), intent);
        }
        EventBus.getDefault().post(new InsertOrUpdateNoticeCenterMessageEvent(ncm));
    }
}
