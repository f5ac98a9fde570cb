package com.talnetec.ixvaren.im.processor.message;

import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.OneStepRelationMessageDao;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.OneStepRelationMessage;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的一步关联消息：存入本地，正在看这个会话时不计未读，否则未读数加一，然后发出更新事件。
 * data: {"one_step_relation_id", "one_step_relation_name", "message": 消息}
 */
public class OneStepRelationMessageProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        OneStepRelation relation = new OneStepRelation();
        relation.setId(data.getString("one_step_relation_id"));
        relation.setName(data.getString("one_step_relation_name"));
        OneStepRelationMessage msg = new OneStepRelationMessage(data.getJSONObject("message"), true);
        relation.setLatestMessage(msg);

        OneStepRelationMessageDao.getInstance().insertOrUpdateOneStepRelationMessage(msg);
        OneStepRelationDao relationDao = OneStepRelationDao.getInstance();
        relationDao.insertOrUpdateOneRelatioon(relation);
        if (!service.isShowing(IMRelatedActivityStatus.IMRelatedActivity.OSR, relation.getId())) {
            relation.setNewMessageCount(relationDao.increaseUnreadCount(relation.getId()));
        }
        EventBus.getDefault().post(new InsertOrUpdateOneStepRelationAndMessageEvent(relation, msg));
    }
}
