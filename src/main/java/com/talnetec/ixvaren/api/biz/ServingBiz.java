/*
 * Calls the server's Serving module for service-account lists, subscriptions and messages,
 * addressing each account by the key serviceid and parsing replies with Gson. Listing copies the
 * parsed Serving objects into a List<BaseModel> so the result has the declared element type.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号：列表、订阅、退订、消息
 */
public class ServingBiz extends BaseBiz {

    public static final String MODULE_SERVING = "Serving";

    /**
     * 服务号列表。isAll 为 false 时只取已订阅的；forType 为 null 时不按分类过滤。
     * 应用id由 BaseBiz 随请求带上（CURRENT_APP_ID）
     */
    public static List<BaseModel> retrieveServings(int userId, boolean isAll, int lastId, String key, int count,
                                                   String appId, String forType) throws BizFailure, ZYException {
        // forType null and isAll false together ask for subscribed accounts of any category; isAll
        // goes out as 1 or 0.
        JsonElement data = request(MODULE_SERVING, "lists", "uid", userId, "is_all", isAll ? 1 : 0,
                "last_id", lastId, "key", key, "count", count, "for_type", forType);
        // List<Serving> cannot be assigned to List<BaseModel>, hence the ArrayList copy. A null
        // parse result would make that copy throw NullPointerException.
        return new ArrayList<BaseModel>(new Gson().<List<Serving>>fromJson(data,
                new TypeToken<List<Serving>>() {}.getType()));
    }

    /**
     * 订阅，返回服务号的欢迎消息（没有时为 null）
     */
    public static ServingMessage subscribe(int servingId, int userId) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_SERVING, "follow", "serviceid", servingId, "uid", userId);
        // A missing welcome is checked explicitly: a null element or a JSON null gives null, and
        // only a real value is handed to Gson.
        return data == null || data.isJsonNull() ? null : new Gson().fromJson(data, ServingMessage.class);
    }

    public static void unSubscribe(int servingId, int userId) throws BizFailure, ZYException {
        request(MODULE_SERVING, "unfollow", "serviceid", servingId, "uid", userId);
    }

    /**
     * 服务号的消息，按时间先后
     */
    public static List<ServingMessage> retrieveMessages(int servingId) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_SERVING, "messages", "serviceid", servingId);
        return new Gson().fromJson(data, new TypeToken<List<ServingMessage>>() {}.getType());
    }

    /**
     * 给服务号发一条消息
     */
    public static ServingMessage sendMessage(int servingId, String content) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_SERVING, "send", "serviceid", servingId, "content", content);
        return new Gson().fromJson(data, ServingMessage.class);
    }
}
