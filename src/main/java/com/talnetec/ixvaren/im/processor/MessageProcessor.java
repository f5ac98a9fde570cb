package com.talnetec.ixvaren.im.processor;

import com.talnetec.ixvaren.im.service.IMService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理一类推送消息（推送 json 中的 category）
 */
public interface MessageProcessor {

    void process(IMService service, JSONObject data) throws JSONException;
}
