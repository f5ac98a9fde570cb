/*
 * Calls the server's Meeting module for meeting lists, meeting messages, attendance answers and
 * sign-in status. Each method makes one request and, where data comes back, turns it into model
 * objects with Gson. Meetings are addressed by the key serviceid, the same key ServingBiz uses for
 * service accounts. Refusals come in two forms: unJoin sends free text to the unjoin action, while
 * unJoin1 sends a value picked from getNoSignInReasonList to no_sign_in.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.LabelValueItem;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议：列表、消息、参加或不参加、签到统计
 */
public class MeetingBiz extends BaseBiz {

    public static final String MODULE_MEETING = "Meeting";

    /**
     * 会议列表。type：0 邀请 1 已参加的 2 未处理 3 未参加 4 参加的；lastId 为 0 时取第一页。
     * 应用id（appId）由 BaseBiz 随请求带上（CURRENT_APP_ID）
     */
    public static List<BaseModel> retrieveServings(int userId, boolean isAll, int lastId, String key,
                                                   int count, int type, String appId) throws BizFailure, ZYException {
        // The boolean isAll goes out as 1 or 0. For example, isAll true with lastId 0 asks for the
        // first page of all meetings of the given type.
        JsonElement data = request(MODULE_MEETING, "lists", "uid", userId, "is_all", isAll ? 1 : 0,
                "last_id", lastId, "key", key, "count", count, "type", type);
        // Gson yields a List<Meeting>, which Java generics do not accept as a List<BaseModel>, so
        // the elements are copied into a new ArrayList. A null result from fromJson would make the
        // copy constructor throw NullPointerException.
        return new ArrayList<BaseModel>(new Gson().<List<Meeting>>fromJson(data,
                new TypeToken<List<Meeting>>() {}.getType()));
    }

    /**
     * 会议的消息，按时间先后；lastId 为 0 时取最新的
     */
    public static List<MeetingMessage> retrieveMessages(int meetingId, int lastId) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_MEETING, "messages", "serviceid", meetingId, "last_id", lastId);
        return new Gson().fromJson(data, new TypeToken<List<MeetingMessage>>() {}.getType());
    }

    /**
     * 在会议中发一条消息（文字或图片 json）
     */
    public static MeetingMessage sendMessage(int meetingId, String content, String attachPics)
            throws BizFailure, ZYException {
        JsonElement data = request(MODULE_MEETING, "send", "serviceid", meetingId, "content", content,
                "attach_pics", attachPics);
        return new Gson().fromJson(data, MeetingMessage.class);
    }

    public static void join(int meetingId) throws BizFailure, ZYException {
        request(MODULE_MEETING, "join", "serviceid", meetingId);
    }

    /**
     * 不参加，附上备注
     */
    public static void unJoin(int meetingId, String reason) throws BizFailure, ZYException {
        request(MODULE_MEETING, "unjoin", "serviceid", meetingId, "reason", reason);
    }

    /**
     * 登记不参加（不签到）的原因，reasonValue 取自 getNoSignInReasonList
     */
    public static void unJoin1(String reasonValue, String meetingId) throws BizFailure, ZYException {
        // Here the meeting id travels as a String, while the other methods in this class that take
        // a meeting id use int.
        request(MODULE_MEETING, "no_sign_in", "reason", reasonValue, "serviceid", meetingId);
    }

    public static List<LabelValueItem> getNoSignInReasonList() throws BizFailure, ZYException {
        JsonElement data = request(MODULE_MEETING, "no_sign_in_reasons");
        return new Gson().fromJson(data, new TypeToken<List<LabelValueItem>>() {}.getType());
    }

    /**
     * 会议成员及其签到状态（is_sign_in）
     */
    public static List<Employee> getServingMembersWithStatus(int meetingId) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_MEETING, "members", "serviceid", meetingId);
        return new Gson().fromJson(data, new TypeToken<List<Employee>>() {}.getType());
    }

    /**
     * 改一个成员的签到状态：1 已签到 0 未签到
     */
    public static boolean modifySignStatus(int meetingId, int uid, int status) throws BizFailure, ZYException {
        request(MODULE_MEETING, "sign", "serviceid", meetingId, "uid", uid, "status", status);
        // The result is always true; a failed call surfaces only as an exception thrown from
        // request.
        return true;
    }
}
