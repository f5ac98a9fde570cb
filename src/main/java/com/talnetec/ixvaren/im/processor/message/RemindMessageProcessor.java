package com.talnetec.ixvaren.im.processor.message;

import android.content.Intent;

import com.google.gson.Gson;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.model.RemindMessage;
import com.talnetec.ixvaren.ui.message.remind.RemindMessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的提醒：弹出提醒界面。data: 提醒（RemindMessage）
 */
public class RemindMessageProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        Intent intent = new Intent(service, RemindMessageActivity.class);
        intent.putExtra("remind_message", new Gson().fromJson(data.toString(), RemindMessage.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
