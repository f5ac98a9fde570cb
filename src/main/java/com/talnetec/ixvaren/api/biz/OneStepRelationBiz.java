/*
 * Talks to the server's OneStepRelation module to send a message, list messages and page members
 * of a relation named by both its id and its name, which every call sends. The message models are
 * built from org.json objects, so Gson's JsonElement results are turned into text and parsed
 * again. Any JSONException from that step is wrapped in ZYException. Members, by contrast, go
 * straight through Gson into User objects.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.OneStepRelationMessage;
import com.talnetec.ixvaren.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一步关联（网页“咨询”打开的会话）：消息和成员
 */
public class OneStepRelationBiz extends BaseBiz {

    public static final String MODULE_OSR = "OneStepRelation";

    /**
     * 在一步关联中发一条消息；第一次发送时服务器以 id、name 建立该关联
     */
    public static OneStepRelationMessage publishMessage(String relationId, String relationName, String content,
                                                        String audio, String attachPics, String cloudFile)
            throws BizFailure, ZYException {
        JsonElement data = request(MODULE_OSR, "send", "one_step_relation_id", relationId,
                "one_step_relation_name", relationName, "content", content, "audio", audio,
                "attach_pics", attachPics, "cloud_file", cloudFile);
        try {
            // The reply must be a single JSON object; an array or a bare value makes the
            // JSONObject constructor throw, which ends up as ZYException.
            return new OneStepRelationMessage(new JSONObject(data.toString()), true);
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    /**
     * 一步关联的消息，按时间先后
     */
    public static List<OneStepRelationMessage> retrieveMessages(String relationId, String relationName)
            throws BizFailure, ZYException {
        JsonElement data = request(MODULE_OSR, "messages", "one_step_relation_id", relationId,
                "one_step_relation_name", relationName);
        List<OneStepRelationMessage> list = new ArrayList<OneStepRelationMessage>();
        try {
            JSONArray array = new JSONArray(data.toString());
            // Elements are added in the order the server returned them. One malformed element
            // aborts the whole call, and the partly filled list is dropped.
            for (int i = 0; i < array.length(); i++) {
                list.add(new OneStepRelationMessage(array.getJSONObject(i), true));
            }
        } catch (JSONException e) {
            throw new ZYException(e);
        }
        return list;
    }

    /**
     * 一步关联的成员，分页（page 从 1 开始，每页 count 个）
     */
    public static List<User> getOneStepRelationMembers(String relationId, String relationName, int count, int page)
            throws BizFailure, ZYException {
        // For example, count 20 and page 2 asks for members 21 to 40.
        JsonElement data = request(MODULE_OSR, "members", "one_step_relation_id", relationId,
                "one_step_relation_name", relationName, "count", count, "page", page);
        return new Gson().fromJson(data, new TypeToken<List<User>>() {}.getType());
    }
}
