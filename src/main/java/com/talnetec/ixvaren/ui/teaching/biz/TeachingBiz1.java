/*
 * Extends TeachingBiz with calls that take string ids, reusing its request, toList and GSON so
 * that each call except login carries the teaching token. login calls doRequest directly with its
 * flag set to true and returns the TUser1 that carries the teaching token. Most other methods send
 * one request and parse the reply into a model or a list. getAllLessonsByCourseId also reshapes
 * the lesson tree into a flat list.
 */
package com.talnetec.ixvaren.ui.teaching.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.ui.teaching.model.TAnswer;
import com.talnetec.ixvaren.ui.teaching.model.TColumn;
import com.talnetec.ixvaren.ui.teaching.model.TComment;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.model.TNote;
import com.talnetec.ixvaren.ui.teaching.model.TProblem;
import com.talnetec.ixvaren.ui.teaching.model.TReply;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;
import com.talnetec.ixvaren.ui.teaching.model.TUser1;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学平台的业务请求（字符串id的新接口）：登录、空间、课程、课件、评论、笔记、问答、搜索。
 */
public class TeachingBiz1 extends TeachingBiz {

    public static final String MODULE_SPACE = "TSpace";
    public static final String MODULE_LESSON = "TLesson";
    public static final String MODULE_NOTE = "TNote";
    public static final String MODULE_PROBLEM = "TProblem";

    /**
     * 以应用的 access_token 登录教学平台，返回带 token 的教学平台用户
     */
    public static TUser1 login() throws BizFailure, ZYException {
        // request is bypassed because it would attach the teaching token that this call is meant
        // to obtain. No params are sent.
        return GSON.fromJson(doRequest(null, true, buildRequestUrl(AppConfig.TEACHING_BIZ_BASE_URL,
                MODULE_USER, "login"), null), TUser1.class);
    }

    /**
     * 当前用户的全部空间：学习的课程和关注的教师
     */
    public static List<TSpace1> studydCourse() throws BizFailure, ZYException {
        // Courses and teachers arrive together in one list of TSpace1, in the order the server
        // returns them.
        return toList(request(MODULE_SPACE, "list"), new TypeToken<List<TSpace1>>() {
        });
    }

    public static TCourse1 getCourseInfo(String courseId) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_COURSE, "info", "course_id", courseId), TCourse1.class);
    }

    /**
     * 课程的课件树按先序展开成一个列表；第一层的目录是章
     */
    public static List<TLesson1> getAllLessonsByCourseId(String courseId) throws BizFailure, ZYException {
        // The server sends only the top-level nodes here; deeper levels come inside each node's
        // children list.
        List<TLesson1> tree = toList(request(MODULE_LESSON, "tree", "course_id", courseId),
                new TypeToken<List<TLesson1>>() {
                });
        List<TLesson1> result = new ArrayList<>();
        // Only top-level nodes get setFirstDir, set to whether the node is a directory; deeper
        // nodes keep whatever Gson gave them.
        for (TLesson1 lesson : tree) {
            lesson.setFirstDir(lesson.isDir());
            // For example, the tree [Ch1 {L1, L2}, L3] becomes [Ch1, L1, L2, L3], with Ch1 marked
            // as a first-level directory and L3 not, if L3 is a plain lesson. An empty tree gives
            // an empty list.
            flatten(lesson, result);
        }
        return result;
    }

    /**
     * Pre-order: each node is added before its children, and children keep their server order. A
     * null children list ends the recursion. Nodes keep their children lists, so a parent still
     * refers to the same objects that follow it in the result.
     */
    private static void flatten(TLesson1 lesson, List<TLesson1> result) {
        result.add(lesson);
        if (lesson.getChildrenList() != null) {
            for (TLesson1 child : lesson.getChildrenList()) {
                flatten(child, result);
            }
        }
    }

    /**
     * 记录学习了一个课件；没参加的课程由此参加
     */
    public static void upTime(String lessonId, String courseId) throws BizFailure, ZYException {
        // The reply is ignored; returning without an exception means the server recorded the
        // study.
        request(MODULE_LESSON, "study", "lesson_id", lessonId, "course_id", courseId);
    }

    /**
     * 教师云盘文件的下载key
     */
    public static String getDownloadKey(String fileIds, String teacherId) throws BizFailure, ZYException {
        // The reply is read as a bare string. fileIds is sent as a single string value under
        // "file_ids".
        return request(MODULE_LESSON, "download_key", "file_ids", fileIds, "teacher_id", teacherId).getAsString();
    }

    public static List<TComment> getCourseComments(String courseId, int page, int count) throws BizFailure, ZYException {
        return toList(request(MODULE_COURSE, "comments", "course_id", courseId, "page", page, "count", count),
                new TypeToken<List<TComment>>() {
                });
    }

    public static TComment addCourseComment(String courseId, String mappingId, String content)
            throws BizFailure, ZYException {
        // The lesson-related id goes under "mapping_id", the same key the note calls use for
        // lessonId.
        return GSON.fromJson(request(MODULE_COURSE, "add_comment", "course_id", courseId, "mapping_id", mappingId,
                "content", content), TComment.class);
    }

    /**
     * 当前用户在课程中（lessonId 非空时只在该课件中）的笔记
     */
    public static List<TNote> getNoteList(String courseId, String lessonId, int page, int count)
            throws BizFailure, ZYException {
        // lessonId is sent under "mapping_id" even when it is empty, so the server decides how to
        // filter.
        return toList(request(MODULE_NOTE, "list", "course_id", courseId, "mapping_id", lessonId,
                "page", page, "count", count), new TypeToken<List<TNote>>() {
        });
    }

    public static TNote addNoteWork(String courseId, String lessonId, String content) throws BizFailure, ZYException {
        // The note body goes under "note_text", the same key updateNote uses.
        return GSON.fromJson(request(MODULE_NOTE, "add", "course_id", courseId, "mapping_id", lessonId,
                "note_text", content), TNote.class);
    }

    public static void updateNote(String noteId, String content) throws BizFailure, ZYException {
        // The reply is ignored; success only means the request did not throw.
        request(MODULE_NOTE, "update", "note_id", noteId, "note_text", content);
    }

    public static List<TProblem> getProblemList(String courseId, int page, int count) throws BizFailure, ZYException {
        return toList(request(MODULE_PROBLEM, "list", "course_id", courseId, "page", page, "count", count),
                new TypeToken<List<TProblem>>() {
                });
    }

    public static TProblem addProblem(String courseId, String title, String content) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_PROBLEM, "add", "course_id", courseId, "title", title,
                "problem_text", content), TProblem.class);
    }

    /**
     * 问题详情，带着全部回答及其回复
     */
    public static TProblem getProblemDetail(String problemId) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_PROBLEM, "detail", "problem_id", problemId), TProblem.class);
    }

    public static TAnswer addAnswer(String problemId, String content) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_PROBLEM, "add_answer", "problem_id", problemId,
                "answer_text", content), TAnswer.class);
    }

    public static TReply addReply(String toUserId, String answerId, String content) throws BizFailure, ZYException {
        // Sends both the recipient id and the answer id, and parses the created reply from the
        // response.
        return GSON.fromJson(request(MODULE_PROBLEM, "add_reply", "to_user_id", toUserId, "answer_id", answerId,
                "reply_text", content), TReply.class);
    }

    public static void deleteAnswerReply(String replyId) throws BizFailure, ZYException {
        // The reply is ignored; success only means the request did not throw.
        request(MODULE_PROBLEM, "delete_reply", "reply_id", replyId);
    }

    /**
     * 按关键字搜索课程
     */
    public static List<TCourse1> searchCourses(String keyword, int page, int count) throws BizFailure, ZYException {
        return toList(request(MODULE_COURSE, "search", "keyword", keyword, "page", page, "count", count),
                new TypeToken<List<TCourse1>>() {
                });
    }

    /**
     * 专题栏目
     */
    public static List<TColumn> getTopicColumns() throws BizFailure, ZYException {
        return toList(request(MODULE_COURSE, "topics"), new TypeToken<List<TColumn>>() {
        });
    }

    public static List<TCourse1> getTopicCourses(String key, int page, int count) throws BizFailure, ZYException {
        // The key picks which topic's courses are paged, with page and count working as in
        // searchCourses.
        return toList(request(MODULE_COURSE, "topic_courses", "key", key, "page", page, "count", count),
                new TypeToken<List<TCourse1>>() {
                });
    }
}
