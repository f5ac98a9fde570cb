/*
 * Calls the CtrApi actions for roll calls: teachers fetch their courses, start an automatic roll
 * call, fetch and commit its absentees, or draw random students and commit a card-based result,
 * while students sign in with sign. Student lists are parsed as Student and returned as
 * List<BaseModel> through toStudents. Results go back as JSON strings built by the caller.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Course;
import com.talnetec.ixvaren.model.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * 点名（自动点名、刷卡点名）与学生签到
 */
public class CtrBiz extends BaseBiz {

    public static final String MODULE_CTR = "CtrApi";

    /**
     * 自动点名，返回未签到的学生
     */
    public static List<BaseModel> autoCtr(String courseId) throws BizFailure, ZYException {
        return toStudents(request(MODULE_CTR, "auto_ctr", "course_id", courseId));
    }

    /**
     * 开启自动点名，学生在 secondCount 秒内签到；返回本次点名的 id
     */
    public static Integer autoCtr1(String courseId, int secondCount) throws BizFailure, ZYException {
        // The data must be a JSON number; getAsInt turns it into the roll-call id.
        return request(MODULE_CTR, "start_auto_ctr", "course_id", courseId, "second", secondCount).getAsInt();
    }

    /**
     * 最近一次自动点名中未签到的学生
     */
    public static List<BaseModel> getAutoCtrResult(String courseId) throws BizFailure, ZYException {
        return toStudents(request(MODULE_CTR, "auto_ctr_result", "course_id", courseId));
    }

    /**
     * 提交自动点名的处理结果（学生列表的 json）
     */
    public static void commitAutoCtrResult(String courseId, String result) throws BizFailure, ZYException {
        request(MODULE_CTR, "commit_auto_ctr", "course_id", courseId, "result", result);
    }

    /**
     * 当前教师可以点名的课程
     */
    public static List<Course> retrieveCtrCourses() throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_CTR, "teacher_courses"), new TypeToken<List<Course>>() {}.getType());
    }

    /**
     * 学生在进行中的自动点名里签到
     */
    public static void sign() throws BizFailure, ZYException {
        // Only the token and app id go with this call; which roll call is signed is left to the
        // server.
        request(MODULE_CTR, "sign");
    }

    /**
     * 随机抽取课程的学生用于刷卡点名
     *
     * @param count 人数，0 为全部
     */
    public static List<BaseModel> retrieveRandomCtrStudents(String courseId, int courseType, int count)
            throws BizFailure, ZYException {
        // courseType and count are sent as given; per the doc, a count of 0 asks for all.
        return toStudents(request(MODULE_CTR, "random_students", "course_id", courseId,
                "course_type", courseType, "count", count));
    }

    /**
     * 提交刷卡点名的结果（学生列表的 json）
     */
    public static void commitNfcCtrResult(String courseId, String result) throws BizFailure, ZYException {
        request(MODULE_CTR, "commit_nfc_ctr", "course_id", courseId, "result", result);
    }

    private static List<BaseModel> toStudents(JsonElement data) {
        List<Student> students = new Gson().fromJson(data, new TypeToken<List<Student>>() {}.getType());
        // Copied into a new list because List<Student> is not assignable to List<BaseModel> under
        // Java generics.
        return new ArrayList<BaseModel>(students);
    }
}
