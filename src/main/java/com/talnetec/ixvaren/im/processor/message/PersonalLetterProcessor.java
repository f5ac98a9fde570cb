package com.talnetec.ixvaren.im.processor.message;

import android.content.Intent;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的私信：存入本地，正在看这个会话时不计未读，否则未读数加一并通知，然后发出更新事件。
 * data: {"list": 私信组, "message": 私信, "extra_action": 可选, ExtraAction 的名字}
 */
public class PersonalLetterProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        PersonalLetterStruct struct = new PersonalLetterStruct(data);
        PLMessage group = struct.getPLMessage();
        PersonalLetter pl = struct.getPersonalLetter();
        group.setModifyTime(pl.getMtime());

        PLMsgDao.getInstance().insertOrUpdatePersonlLetter(pl);
        PLMsgGroupDao groupDao = PLMsgGroupDao.getInstance();
        groupDao.insertOrUpdateOnePlMsgGroup(group);

        boolean fromOther = pl.getFromUid() != App.getCurrentUser().getId();
        if (fromOther && !service.isShowing(IMRelatedActivityStatus.IMRelatedActivity.PL, group.getGroupId())) {
            group.setNewMessageCount(groupDao.increaseUnreadCount(group.getGroupId()));
            if (group.notificationIsOpened()) {
                Intent intent = new Intent(service, PersonalLetterListActivity.class);
                intent.putExtra("pl_group", group);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.getNotificationManager().notify(MessageNotificationManager.NotificationType.PL,
                        group.getGroupId(), group.getGroupTitle(), group.getLatestMessageContent(), intent);
            }
        }

        InsertOrUpdatePlMsgGroupAndPlMsgEvent event = new InsertOrUpdatePlMsgGroupAndPlMsgEvent(group, pl);
        if (data.has("extra_action")) {
            event.setExtraAction(ExtraAction.valueOf(data.getString("extra_action")));
        }
        EventBus.getDefault().post(event);
    }
}
