package com.talnetec.ixvaren.im.processor.message;

import com.google.gson.Gson;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.local.data.ServingMessageDao;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的服务号消息：存入本地，正在看这个服务号时不计未读，否则未读数加一，然后发出更新事件。
 * data: {"serving": 服务号, "message": 服务号消息}
 */
public class ServingMessageProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        Gson gson = new Gson();
        Serving serving = gson.fromJson(data.getJSONObject("serving").toString(), Serving.class);
        ServingMessage msg = gson.fromJson(data.getJSONObject("message").toString(), ServingMessage.class);
        serving.setLastMessage(msg);

        ServingMessageDao.getInstance().insertOrUpdateServingMessage(msg, serving.getId());
        ServingDao servingDao = ServingDao.getInstance();
        servingDao.insertOrUpdateServing(serving);
        if (!service.isShowing(IMRelatedActivityStatus.IMRelatedActivity.SERVING, serving.getId())) {
            serving.setNewMessageCount(servingDao.increaseUnreadCount(serving.getId()));
        }
        EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, msg));
    }
}
