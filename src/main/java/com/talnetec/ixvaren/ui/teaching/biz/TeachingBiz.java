/*
 * Wraps the teaching server API. request builds the URL from AppConfig.TEACHING_BIZ_BASE_URL plus
 * a module and an action name, and sends the caller's name and value params together with the
 * teaching token stored in TeachingPreference. Replies are parsed with the one static GSON, whose
 * registered adapter handles TCourseMessageTypeData, either into a single model or, through
 * toList, into a typed list. Some calls read a bare number, and some ignore the reply, so for them
 * success only means the request did not throw. TeachingBiz1 reuses request, toList and GSON, so
 * its calls use the same token and parser.
 */
package com.talnetec.ixvaren.ui.teaching.biz;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMember;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;
import com.talnetec.ixvaren.ui.teaching.model.TFile;
import com.talnetec.ixvaren.ui.teaching.model.TTalk;
import com.talnetec.ixvaren.ui.teaching.model.TUser;
import com.talnetec.ixvaren.ui.teaching.model.typedata.TCourseMessageTypeData;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;

import java.util.List;

/**
 * 教学平台的业务请求（数字id的接口）：教师、课程成员、课程消息、讨论。
 * 请求地址为 {teaching_biz_host}index.php/Api/{模块}/{动作}，带着教学平台的 token（见 TeachingBiz1.login）。
 */
public class TeachingBiz extends BaseBiz {

    public static final String MODULE_USER = "TUser";
    public static final String MODULE_COURSE = "TCourse";
    public static final String MODULE_MESSAGE = "TMessage";
    public static final String MODULE_TALK = "TTalk";
    /**
     * Name of the param that carries the token on every request made through request.
     */
    public static final String KEY_TOKEN = "token";

    /**
     * 课程消息的附加数据按类型解析
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(TCourseMessageTypeData.class, new TCourseMessageTypeData.Deserializer())
            .create();

    /**
     * 以教学平台的 token 请求教学服务器
     */
    protected static JsonElement request(String module, String action, Object... params)
            throws BizFailure, ZYException {
        // The token is read on each call, so a newly stored token applies to the next request.
        // params must alternate name and value, for example "course_id", 12.
        return doRequest(null, false, buildRequestUrl(AppConfig.TEACHING_BIZ_BASE_URL, module, action), null,
                HttpUtil.buildFromParams(params, KEY_TOKEN, TeachingPreference.getToken()));
    }

    /**
     * Call sites pass an anonymous TypeToken subclass so the element type survives erasure.
     * Parsing goes through GSON, so its registered adapter also applies inside list elements.
     */
    protected static <T> List<T> toList(JsonElement data, TypeToken<List<T>> type) {
        return GSON.fromJson(data, type.getType());
    }

    public static TUser getUserDetail(long userId) throws BizFailure, ZYException {
        // Same "detail" action as the overload below, but the user is named by numeric id under
        // "user_id".
        return GSON.fromJson(request(MODULE_USER, "detail", "user_id", userId), TUser.class);
    }

    public static TUser getUserDetail(String userCode) throws BizFailure, ZYException {
        // Looks the user up by code under "user_code" instead of by id.
        return GSON.fromJson(request(MODULE_USER, "detail", "user_code", userCode), TUser.class);
    }

    /**
     * @return 0 未关注，1 已关注
     */
    public static int getFollowStatus(long teacherId, int userId) throws BizFailure, ZYException {
        // getAsInt reads the reply as a bare number, not an object.
        return request(MODULE_USER, "follow_status", "teacher_id", teacherId, "user_id", userId).getAsInt();
    }

    public static void followUser(long teacherId) throws BizFailure, ZYException {
        // The reply is ignored; returning without an exception is the only sign of success, and
        // the same holds for unfollowUser.
        request(MODULE_USER, "follow", "teacher_id", teacherId);
    }

    public static void unfollowUser(long teacherId) throws BizFailure, ZYException {
        request(MODULE_USER, "unfollow", "teacher_id", teacherId);
    }

    public static List<TUser> searchTeachers(String keyword, int page, int count) throws BizFailure, ZYException {
        return toList(request(MODULE_USER, "search", "keyword", keyword, "page", page, "count", count),
                new TypeToken<List<TUser>>() {
                });
    }

    /**
     * 教师的资料文件
     */
    public static List<TFile> getTeacherFiles(long teacherId, int page, int count) throws BizFailure, ZYException {
        return toList(request(MODULE_USER, "files", "teacher_id", teacherId, "page", page, "count", count),
                new TypeToken<List<TFile>>() {
                });
    }

    public static List<TCourse> getCourseListByTeacherId(long teacherId) throws BizFailure, ZYException {
        return toList(request(MODULE_COURSE, "teacher_courses", "teacher_id", teacherId),
                new TypeToken<List<TCourse>>() {
                });
    }

    /**
     * 当前用户参加的课程，即课程消息的会话组
     */
    public static List<TCourse> getJoinedCourseList() throws BizFailure, ZYException {
        return toList(request(MODULE_COURSE, "joined"), new TypeToken<List<TCourse>>() {
        });
    }

    public static List<TCourseMember> getCourseMembers(long courseId, int page, int count)
            throws BizFailure, ZYException {
        return toList(request(MODULE_COURSE, "members", "course_id", courseId, "page", page, "count", count),
                new TypeToken<List<TCourseMember>>() {
                });
    }

    public static void exitCourse(long courseId) throws BizFailure, ZYException {
        // The reply is ignored; returning without an exception means the exit was accepted.
        request(MODULE_COURSE, "exit", "course_id", courseId);
    }

    public static TCourseMessage publishCourseMessage(long courseId, String content) throws BizFailure, ZYException {
        // processTypeData is called on the parsed message before it is returned, so callers never
        // get one that has not been processed.
        TCourseMessage message = GSON.fromJson(request(MODULE_MESSAGE, "publish", "course_id", courseId,
                "content", content), TCourseMessage.class);
        message.processTypeData();
        return message;
    }

    /**
     * 在课程（或教师空间）中发表讨论
     */
    public static TTalk initiateDiscussion(String content, long courseId, String title, String type)
            throws BizFailure, ZYException {
        // The course id is sent as "target_id" for the talk "add" action.
        return GSON.fromJson(request(MODULE_TALK, "add", "target_id", courseId, "title", title,
                "content", content, "type", type), TTalk.class);
    }

    /**
     * 向教师提问
     */
    public static TTalk initiateTeacherDiscussion(String content, long teacherId, String title, String type)
            throws BizFailure, ZYException {
        // Questions to a teacher use the separate "ask_teacher" action, keyed by "teacher_id" and
        // not "target_id".
        return GSON.fromJson(request(MODULE_TALK, "ask_teacher", "teacher_id", teacherId, "title", title,
                "content", content, "type", type), TTalk.class);
    }

    /**
     * 教师空间中的讨论和提问，新的在前
     */
    public static List<TTalk> getTalkList(long teacherId, int page, int count) throws BizFailure, ZYException {
        return toList(request(MODULE_TALK, "list", "teacher_id", teacherId, "page", page, "count", count),
                new TypeToken<List<TTalk>>() {
                });
    }
}
