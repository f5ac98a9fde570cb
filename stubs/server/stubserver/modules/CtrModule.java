package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

/**
 * Roll-call ("CtrApi") and the card look-up of NFC roll-call ("OrgStruct" "card_info").
 * The courses a teacher calls the roll of are "ctr_courses" (course_id, teacher_id, student_ids);
 * the campus cards "ctr_cards" (card_id, user_id). An automatic roll-call is a row of "ctr_rolls"
 * (type "auto", course_id, end time, the ids of the students who signed in); a student signs in
 * to the open one of a course of theirs. Committed results, automatic and NFC, are "ctr_rolls"
 * rows with their "result" and one "ctr_records" row a student (roll_id, student code, status).
 * Students are answered as the app's Student: id = the user's code, name, face, status; courses
 * as the app's Course: course_id, name.
 */
public final class CtrModule {

    private CtrModule() {
    }

    public static void register(StubServer s) {
        s.api("CtrApi", "start_auto_ctr", req -> {
            JsonObject course = teachersCourse(req);
            int second = req.getInt("second", 0);
            if (second <= 0) {
                throw new ApiError("倒计时时间不正确");
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject roll = new JsonObject();
            roll.addProperty("type", "auto");
            roll.addProperty("course_id", course.get("course_id").getAsString());
            roll.addProperty("start", now);
            roll.addProperty("end", now + second);
            roll.add("signed", new JsonArray());
            return req.store.insert("ctr_rolls", roll).get("id").getAsInt();
        });

        // the courses the signed-in user teaches, for the teacher to choose one to call the roll of
        s.api("CtrApi", "teacher_courses", req -> {
            int uid = req.userId();
            JsonArray courses = new JsonArray();
            for (JsonObject course : req.store.rows("ctr_courses", c -> c.get("teacher_id").getAsInt() == uid)) {
                JsonObject o = new JsonObject();
                o.add("course_id", course.get("course_id"));
                o.add("name", course.get("name"));
                courses.add(o);
            }
            return courses;
        });

        s.api("CtrApi", "sign", req -> {
            int uid = req.userId();
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : req.store.table("ctr_rolls")) {
                JsonObject roll = e.getAsJsonObject();
                if (!"auto".equals(roll.get("type").getAsString()) || roll.get("end").getAsLong() < now) {
                    continue;
                }
                JsonObject course = req.store.find("ctr_courses", "course_id", roll.get("course_id").getAsString());
                if (course != null && contains(course.getAsJsonArray("student_ids"), uid)) {
                    if (!contains(roll.getAsJsonArray("signed"), uid)) {
                        roll.getAsJsonArray("signed").add(uid);
                    }
                    return null;
                }
            }
            throw new ApiError("当前没有需要签到的点名");
        });

        s.api("CtrApi", "auto_ctr_result", req -> {
            JsonObject course = teachersCourse(req);
            JsonObject roll = lastAutoRoll(req.store, course);
            if (roll == null) {
                throw new ApiError("还没有开启自动点名");
            }
            return unsigned(s, req.store, course, roll);
        });

        // the older one-step roll-call: the students who have not signed in to the last automatic
        // roll-call, all of them when there was none
        s.api("CtrApi", "auto_ctr", req -> {
            JsonObject course = teachersCourse(req);
            return unsigned(s, req.store, course, lastAutoRoll(req.store, course));
        });

        s.api("CtrApi", "commit_auto_ctr", req -> {
            JsonObject course = teachersCourse(req);
            JsonObject roll = lastAutoRoll(req.store, course);
            if (roll == null) {
                throw new ApiError("还没有开启自动点名");
            }
            roll.add("result", records(req, course, roll.get("id").getAsInt()));
            return null;
        });

        s.api("CtrApi", "random_students", req -> {
            JsonObject course = teachersCourse(req);
            List<JsonElement> ids = new ArrayList<JsonElement>();
            course.getAsJsonArray("student_ids").forEach(ids::add);
            Collections.shuffle(ids);
            int count = req.getInt("count", 0);
            JsonArray students = new JsonArray();
            for (JsonElement id : ids) {
                if (count > 0 && students.size() == count) {
                    break;
                }
                JsonObject student = student(s, req.store.byId("users", id.getAsInt()));
                student.addProperty("status", -1);
                students.add(student);
            }
            return students;
        });

        s.api("CtrApi", "commit_nfc_ctr", req -> {
            JsonObject course = teachersCourse(req);
            JsonObject roll = new JsonObject();
            roll.addProperty("type", "nfc");
            roll.addProperty("course_id", course.get("course_id").getAsString());
            roll.addProperty("start", System.currentTimeMillis() / 1000);
            req.store.insert("ctr_rolls", roll);
            roll.add("result", records(req, course, roll.get("id").getAsInt()));
            return null;
        });

        s.api("OrgStruct", "card_info", req -> {
            req.user();
            JsonObject card = req.store.find("ctr_cards", "card_id", req.require("card_id").toUpperCase());
            JsonObject user = card == null ? null : req.store.byId("users", card.get("user_id").getAsInt());
            if (user == null) {
                throw new ApiError("没有此卡的信息");
            }
            return MyModule.codeOf(user);
        });
    }

    /** The course of course_id, which the signed-in user must teach. */
    private static JsonObject teachersCourse(Req req) throws ApiError {
        int uid = req.userId();
        JsonObject course = req.store.find("ctr_courses", "course_id", req.require("course_id"));
        if (course == null) {
            throw new ApiError("课程不存在");
        }
        if (course.get("teacher_id").getAsInt() != uid) {
            throw new ApiError("只有任课教师可以点名");
        }
        return course;
    }

    private static JsonObject lastAutoRoll(Store store, JsonObject course) {
        JsonObject last = null;
        for (JsonElement e : store.table("ctr_rolls")) {
            JsonObject roll = e.getAsJsonObject();
            if ("auto".equals(roll.get("type").getAsString())
                    && roll.get("course_id").getAsString().equals(course.get("course_id").getAsString())) {
                last = roll;
            }
        }
        return last;
    }

    /** The course's students not signed in to the roll (all when roll is null), as absent. */
    private static JsonArray unsigned(StubServer s, Store store, JsonObject course, JsonObject roll) {
        JsonArray students = new JsonArray();
        for (JsonElement id : course.getAsJsonArray("student_ids")) {
            if (roll == null || !contains(roll.getAsJsonArray("signed"), id.getAsInt())) {
                JsonObject student = student(s, store.byId("users", id.getAsInt()));
                student.addProperty("status", 1);
                students.add(student);
            }
        }
        return students;
    }

    /** The posted result (a JSON list of students), checked against the course and recorded. */
    private static JsonArray records(Req req, JsonObject course, int rollId) throws ApiError {
        JsonArray result;
        try {
            result = JsonParser.parseString(req.require("result")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError("点名结果格式不正确");
        }
        for (JsonElement e : result) {
            JsonObject st = e.getAsJsonObject();
            JsonObject user = MyModule.userByCode(req.store, st.get("id").getAsString());
            if (user == null || !contains(course.getAsJsonArray("student_ids"), user.get("id").getAsInt())) {
                throw new ApiError("学生不在本课程中");
            }
            JsonObject record = new JsonObject();
            record.addProperty("roll_id", rollId);
            record.addProperty("student_code", st.get("id").getAsString());
            record.addProperty("status", st.get("status").getAsInt());
            req.store.insert("ctr_records", record);
        }
        return result;
    }

    private static JsonObject student(StubServer s, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", MyModule.codeOf(user));
        o.addProperty("name", user.get("truename").getAsString());
        String face = user.has("face") ? user.get("face").getAsString() : "";
        // a user without a picture: the face address answers 404, the app shows its default avatar
        o.addProperty("face", face.isEmpty() ? s.base() + "talnetec/upload/face/none_" + user.get("id").getAsInt() + ".jpg" : face);
        return o;
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }
}
