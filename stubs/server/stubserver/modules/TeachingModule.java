/*
 * Serves the teaching actions from the store's "t_" tables, plus two routes: lesson preview pages
 * and cloud-disk downloads by key. Each action except TUser/login resolves its "token" parameter
 * through me(), which gives the signed-in user's id or throws error 20001. TUser/login issues that
 * token for the user of the request. Rows are returned through copies shaped by tUser, tUser1,
 * stringId and the other converters. Lists are sliced by the page and count parameters, and posted
 * items are sorted by descending id. Studying a lesson adds the user to the course's t_students
 * unless the user teaches it. A published course message is pushed through ImBroker to the teacher
 * and each student except the sender. TLesson/download_key stores a random key in
 * "cloud_download_keys". The download route then builds content from the file name's extension: a
 * solid-colour image for png or jpg, a zip holding readme.txt for zip, and the stored text for
 * anything else.
 */
package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.ImBroker;
import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

/**
 * The teaching host (R.string.teaching_biz_host, path /teaching/): the modules of
 * ui/teaching/biz/TeachingBiz and TeachingBiz1 ("TUser", "TSpace", "TCourse", "TLesson", "TNote",
 * "TProblem", "TTalk", "TMessage"). Signing in ("TUser/login", with the app's access token) gives
 * the teaching token that every other action takes as "token". Teaching profiles: table "t_users"
 * (a core user's college and code, or a teaching-only teacher); courses "t_courses" (teacher_id,
 * topic key of "t_columns"), students "t_students", followed teachers "t_follows", the lesson tree
 * "t_lessons", and what users post: "t_comments", "t_notes", "t_problems", "t_answers",
 * "t_replies", "t_talks", "t_course_messages". A posted course message is pushed to the course's
 * other members. Also the pages of web lessons (/teaching/preview/{lesson id}) and the cloud-disk
 * download of files by key (/clouddisk/download/?sk=, table "cloud_download_keys": lesson and
 * teacher files, and the keys the cloud disk hands out).
 */
public final class TeachingModule {

    private static final String PREVIEW = "/teaching/preview/";
    private static final String DOWNLOAD = "/clouddisk/download/";
    /** the teaching push: a user's topic on the broker of R.string.teaching_im_url */
    private static final String TEACHING_TOPIC = "ixvaren/teaching/user/";

    private TeachingModule() {
    }

    public static void register(StubServer s) {
        registerUser(s);
        registerCourse(s);
        registerPosts(s);

        s.route(PREVIEW, (req, ex) -> {
            JsonObject lesson = s.store.byId("t_lessons", parseInt(req.path.substring(PREVIEW.length())));
            if (lesson == null) {
                StubServer.send(ex, 404, "text/plain", "no lesson".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>" + str(lesson, "title")
                    + "</title></head><body><h1>" + str(lesson, "title") + "</h1></body></html>";
            StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        s.route(DOWNLOAD, (req, ex) -> {
            JsonObject file = s.store.find("cloud_download_keys", "sk", req.get("sk"));
            if (file == null) {
                StubServer.send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, "application/octet-stream", fileContent(str(file, "name"), str(file, "text")));
        });
    }

    // ---------------------------------------------------------------- users, spaces, teachers

    private static void registerUser(StubServer s) {
        s.api("TUser", "login", req -> {
            JsonObject user = req.user();
            JsonObject result = tUser1(req.store, user.get("id").getAsInt());
            result.addProperty("token", req.store.issueToken(user.get("id").getAsInt()));
            return result;
        });

        s.api("TUser", "detail", req -> {
            me(req);
            JsonObject profile = req.get("user_code") != null
                    ? req.store.find("t_users", "code", req.get("user_code"))
                    : req.store.byId("t_users", req.getInt("user_id", 0));
            if (profile == null) {
                throw new ApiError("用户不存在");
            }
            return tUser(req.store, profile.get("id").getAsInt());
        });

        s.api("TUser", "follow_status", req -> {
            me(req);
            return followOf(req.store, req.getInt("user_id", 0), req.getInt("teacher_id", 0)) == null ? 0 : 1;
        });

        s.api("TUser", "follow", req -> {
            int me = me(req);
            int teacherId = requireTeacher(req);
            if (followOf(req.store, me, teacherId) == null) {
                JsonObject follow = new JsonObject();
                follow.addProperty("user_id", me);
                follow.addProperty("teacher_id", teacherId);
                req.store.insert("t_follows", follow);
            }
            return null;
        });

        s.api("TUser", "unfollow", req -> {
            JsonObject follow = followOf(req.store, me(req), req.getInt("teacher_id", 0));
            if (follow != null) {
                req.store.remove("t_follows", follow.get("id").getAsInt());
            }
            return null;
        });

        s.api("TUser", "search", req -> {
            me(req);
            String keyword = req.require("keyword");
            List<JsonObject> teachers = new ArrayList<JsonObject>();
            for (JsonObject profile : req.store.rows("t_users", r -> true)) {
                JsonObject teacher = tUser(req.store, profile.get("id").getAsInt());
                if ("teacher".equals(str(teacher, "type")) && str(teacher, "name").contains(keyword)) {
                    teachers.add(teacher);
                }
            }
            return page(req, teachers);
        });

        s.api("TUser", "files", req -> {
            me(req);
            int teacherId = req.getInt("teacher_id", 0);
            List<JsonObject> files = new ArrayList<JsonObject>();
            for (JsonObject row : req.store.rows("t_files", r -> r.get("teacher_id").getAsInt() == teacherId)) {
                JsonObject file = row.deepCopy();
                file.addProperty("mediaUri", s.base() + DOWNLOAD.substring(1) + "?sk=" + str(row, "key"));
                files.add(file);
            }
            return page(req, files);
        });

        // the user's spaces: joined courses (shown at first) and followed teachers (not shown)
        s.api("TSpace", "list", req -> {
            int me = me(req);
            JsonArray spaces = new JsonArray();
            int sort = 0;
            for (JsonObject course : req.store.rows("t_courses", c -> isMember(req.store, c, me))) {
                spaces.add(space(course.get("id").getAsString(), str(course, "name"), "course", 1, sort++));
            }
            for (JsonObject follow : req.store.rows("t_follows", f -> f.get("user_id").getAsInt() == me)) {
                int teacherId = follow.get("teacher_id").getAsInt();
                spaces.add(space(String.valueOf(teacherId), str(tUser(req.store, teacherId), "name"), "teacher", 0, sort++));
            }
            return spaces;
        });

        s.api("TTalk", "list", req -> {
            me(req);
            int teacherId = req.getInt("teacher_id", 0);
            List<JsonObject> talks = new ArrayList<JsonObject>();
            for (JsonObject talk : newestFirst(req.store.rows("t_talks", t -> t.get("target_id").getAsInt() == teacherId))) {
                talks.add(talkToApi(req.store, talk));
            }
            return page(req, talks);
        });

        s.api("TTalk", "add", req -> addTalk(req, req.getInt("target_id", 0)));
        s.api("TTalk", "ask_teacher", req -> addTalk(req, requireTeacher(req)));
    }

    private static JsonObject addTalk(Req req, int targetId) throws ApiError {
        JsonObject talk = new JsonObject();
        talk.addProperty("target_id", targetId);
        talk.addProperty("user_id", me(req));
        talk.addProperty("title", req.require("title"));
        talk.addProperty("content", req.require("content"));
        talk.addProperty("type", req.require("type"));
        talk.addProperty("add_time", now());
        return talkToApi(req.store, req.store.insert("t_talks", talk));
    }

    private static JsonObject talkToApi(Store store, JsonObject talk) {
        JsonObject o = talk.deepCopy();
        o.add("user", tUser(store, talk.get("user_id").getAsInt()));
        return o;
    }

    private static JsonObject space(String id, String name, String type, int display, int sort) {
        JsonObject space = new JsonObject();
        space.addProperty("id", id);
        space.addProperty("name", name);
        space.addProperty("type", type);
        space.addProperty("display", display);
        space.addProperty("locked", 0);
        space.addProperty("sort", sort);
        return space;
    }

    private static JsonObject followOf(Store store, int userId, int teacherId) {
        List<JsonObject> follows = store.rows("t_follows",
                f -> f.get("user_id").getAsInt() == userId && f.get("teacher_id").getAsInt() == teacherId);
        return follows.isEmpty() ? null : follows.get(0);
    }

    private static int requireTeacher(Req req) throws ApiError {
        int teacherId = req.getInt("teacher_id", 0);
        if (req.store.byId("t_users", teacherId) == null || !"teacher".equals(str(tUser(req.store, teacherId), "type"))) {
            throw new ApiError("教师不存在");
        }
        return teacherId;
    }

    // ---------------------------------------------------------------- courses and lessons

    private static void registerCourse(StubServer s) {
        s.api("TCourse", "info", req -> course1ToApi(req.store, requireCourse(req), me(req)));

        s.api("TCourse", "search", req -> {
            int me = me(req);
            String keyword = req.require("keyword");
            return page(req, courses1(req.store, me, c -> str(c, "name").contains(keyword)));
        });

        s.api("TCourse", "topics", req -> {
            me(req);
            return req.store.table("t_columns");
        });

        s.api("TCourse", "topic_courses", req -> {
            int me = me(req);
            String key = req.require("key");
            return page(req, courses1(req.store, me, c -> key.equals(str(c, "topic"))));
        });

        s.api("TCourse", "teacher_courses", req -> {
            me(req);
            int teacherId = req.getInt("teacher_id", 0);
            JsonArray courses = new JsonArray();
            for (JsonObject course : req.store.rows("t_courses", c -> c.get("teacher_id").getAsInt() == teacherId)) {
                courses.add(courseToApi(req.store, course));
            }
            return courses;
        });

        // the courses the user teaches or studies: the groups of course messages
        s.api("TCourse", "joined", req -> {
            int me = me(req);
            JsonArray courses = new JsonArray();
            for (JsonObject course : req.store.rows("t_courses", c -> isMember(req.store, c, me))) {
                courses.add(courseToApi(req.store, course));
            }
            return courses;
        });

        s.api("TCourse", "members", req -> {
            me(req);
            JsonObject course = requireCourse(req);
            List<JsonObject> members = new ArrayList<JsonObject>();
            members.add(member(req.store, course.get("teacher_id").getAsInt()));
            for (JsonObject student : students(req.store, course.get("id").getAsInt())) {
                members.add(member(req.store, student.get("user_id").getAsInt()));
            }
            return page(req, members);
        });

        s.api("TCourse", "exit", req -> {
            JsonObject student = studentOf(req.store, requireCourse(req).get("id").getAsInt(), me(req));
            if (student == null) {
                throw new ApiError("你没有参加该课程");
            }
            req.store.remove("t_students", student.get("id").getAsInt());
            return null;
        });

        s.api("TLesson", "tree", req -> {
            me(req);
            return lessonTree(s, req.store, requireCourse(req).get("id").getAsInt(), 0);
        });

        // studying a lesson joins its course and records it as the last one studied
        s.api("TLesson", "study", req -> {
            int me = me(req);
            JsonObject course = requireCourse(req);
            JsonObject lesson = req.store.byId("t_lessons", req.getInt("lesson_id", 0));
            if (lesson == null || lesson.get("course_id").getAsInt() != course.get("id").getAsInt()) {
                throw new ApiError("课件不存在");
            }
            if (course.get("teacher_id").getAsInt() == me) {
                return null;
            }
            JsonObject student = studentOf(req.store, course.get("id").getAsInt(), me);
            if (student == null) {
                student = new JsonObject();
                student.addProperty("course_id", course.get("id").getAsInt());
                student.addProperty("user_id", me);
                req.store.insert("t_students", student);
            }
            student.addProperty("last_study_id", lesson.get("id").getAsInt());
            return null;
        });

        // a key for downloading one of a teacher's cloud-disk files ("[id]" of the cloud disk's "cd_nodes")
        s.api("TLesson", "download_key", req -> {
            me(req);
            JsonObject node = req.store.byId("cd_nodes", parseInt(req.require("file_ids").replaceAll("[\\[\\]\\s]", "")));
            if (node == null || node.get("owner_id").getAsInt() != req.getInt("teacher_id", 0)
                    || node.get("is_dir").getAsInt() == 1) {
                throw new ApiError("文件不存在");
            }
            JsonObject key = new JsonObject();
            key.addProperty("sk", UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("name", str(node, "name"));
            key.addProperty("text", str(node, "text"));
            return str(req.store.insert("cloud_download_keys", key), "sk");
        });

        s.api("TMessage", "publish", req -> {
            int me = me(req);
            JsonObject course = requireCourse(req);
            int courseId = course.get("id").getAsInt();
            if (!isMember(req.store, course, me)) {
                throw new ApiError("你不是该课程的成员");
            }
            JsonObject row = new JsonObject();
            row.addProperty("course_id", courseId);
            row.addProperty("user_id", me);
            row.addProperty("content", req.require("content"));
            row.addProperty("type", 1);
            row.addProperty("timestamp", now());
            JsonObject message = messageToApi(req.store, req.store.insert("t_course_messages", row));
            pushToMembers(s, course, me, message);
            return message;
        });
    }

    private static JsonArray lessonTree(StubServer s, Store store, int courseId, int parentId) {
        JsonArray nodes = new JsonArray();
        for (JsonObject row : store.rows("t_lessons",
                l -> l.get("course_id").getAsInt() == courseId && l.get("parent_id").getAsInt() == parentId)) {
            JsonObject node = row.deepCopy();
            node.addProperty("id", row.get("id").getAsString());
            boolean dir = row.has("is_dir") && row.get("is_dir").getAsBoolean();
            node.addProperty("is_dir", dir);
            if (dir) {
                node.add("children", lessonTree(s, store, courseId, row.get("id").getAsInt()));
            } else {
                node.addProperty("preview_url", s.base() + PREVIEW.substring(1) + row.get("id").getAsInt());
            }
            nodes.add(node);
        }
        return nodes;
    }

    private static List<JsonObject> courses1(Store store, int me, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject course : store.rows("t_courses", filter)) {
            result.add(course1ToApi(store, course, me));
        }
        return result;
    }

    /** A course as TCourse1 reads it, with the user's study state */
    private static JsonObject course1ToApi(Store store, JsonObject course, int me) {
        int courseId = course.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(courseId));
        o.addProperty("name", str(course, "name"));
        o.addProperty("img_url", "");
        o.addProperty("see_num", course.get("see_num").getAsString());
        o.addProperty("course_summary", str(course, "course_summary"));
        o.addProperty("student_num", String.valueOf(students(store, courseId).size()));
        o.addProperty("is_study", isMember(store, course, me) ? 1 : 0);
        JsonObject student = studentOf(store, courseId, me);
        int lastStudyId = student == null ? 0 : student.get("last_study_id").getAsInt();
        JsonObject lastLesson = store.byId("t_lessons", lastStudyId);
        if (lastLesson != null) {
            o.addProperty("last_study_id", String.valueOf(lastStudyId));
            o.addProperty("last_study", str(lastLesson, "title"));
        }
        o.add("user", tUser1(store, course.get("teacher_id").getAsInt()));
        return o;
    }

    /** A course as TCourse reads it: also a message group with its latest message */
    private static JsonObject courseToApi(Store store, JsonObject course) {
        int courseId = course.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", courseId);
        o.addProperty("title", str(course, "name"));
        o.addProperty("subtitle", str(course, "subtitle"));
        List<JsonObject> messages = newestFirst(store.rows("t_course_messages", m -> m.get("course_id").getAsInt() == courseId));
        if (!messages.isEmpty()) {
            JsonObject latest = messageToApi(store, messages.get(0));
            o.add("lastestMessage", latest);
            o.add("mtime", latest.get("timestamp"));
        }
        return o;
    }

    private static JsonObject messageToApi(Store store, JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", row.get("id").getAsString());
        o.addProperty("courseId", row.get("course_id").getAsInt());
        o.addProperty("content", str(row, "content"));
        o.addProperty("type", row.get("type").getAsInt());
        o.addProperty("timestamp", row.get("timestamp").getAsLong());
        o.add("sender", tUser(store, row.get("user_id").getAsInt()));
        o.add("typeData", new JsonArray());
        return o;
    }

    /** The teaching push: the message to every member of the course but its sender */
    private static void pushToMembers(StubServer s, JsonObject course, int senderId, JsonObject message) {
        List<Integer> members = new ArrayList<Integer>();
        members.add(course.get("teacher_id").getAsInt());
        for (JsonObject student : students(s.store, course.get("id").getAsInt())) {
            members.add(student.get("user_id").getAsInt());
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", course.get("id").getAsInt());
        group.addProperty("title", str(course, "name"));
        group.addProperty("subtitle", str(course, "subtitle"));
        JsonObject data = new JsonObject();
        data.add("course", group);
        data.add("message", message);
        JsonObject push = new JsonObject();
        push.addProperty("category", "tcourse_message");
        push.add("data", data);
        for (int userId : members) {
            if (userId != senderId) {
                ImBroker.publish(TEACHING_TOPIC + userId, push);
            }
        }
    }

    private static JsonObject member(Store store, int userId) {
        JsonObject member = new JsonObject();
        member.add("user", tUser(store, userId));
        return member;
    }

    private static JsonObject requireCourse(Req req) throws ApiError {
        JsonObject course = req.store.byId("t_courses", parseInt(req.require("course_id")));
        if (course == null) {
            throw new ApiError("课程不存在");
        }
        return course;
    }

    private static List<JsonObject> students(Store store, int courseId) {
        return store.rows("t_students", r -> r.get("course_id").getAsInt() == courseId);
    }

    private static JsonObject studentOf(Store store, int courseId, int userId) {
        for (JsonObject student : students(store, courseId)) {
            if (student.get("user_id").getAsInt() == userId) {
                return student;
            }
        }
        return null;
    }

    /** The course's teacher or one of its students */
    private static boolean isMember(Store store, JsonObject course, int userId) {
        return course.get("teacher_id").getAsInt() == userId || studentOf(store, course.get("id").getAsInt(), userId) != null;
    }

    // ---------------------------------------------------------------- comments, notes, questions

    private static void registerPosts(StubServer s) {
        s.api("TCourse", "comments", req -> {
            me(req);
            int courseId = requireCourse(req).get("id").getAsInt();
            List<JsonObject> comments = new ArrayList<JsonObject>();
            for (JsonObject c : newestFirst(req.store.rows("t_comments", r -> r.get("course_id").getAsInt() == courseId))) {
                comments.add(withUser1(req.store, c));
            }
            return page(req, comments);
        });

        s.api("TCourse", "add_comment", req -> {
            JsonObject comment = new JsonObject();
            comment.addProperty("course_id", requireCourse(req).get("id").getAsInt());
            comment.addProperty("mapping_id", req.require("mapping_id"));
            comment.addProperty("user_id", me(req));
            comment.addProperty("content", req.require("content"));
            comment.addProperty("add_time", now());
            return withUser1(req.store, req.store.insert("t_comments", comment));
        });

        s.api("TNote", "list", req -> {
            int me = me(req);
            int courseId = requireCourse(req).get("id").getAsInt();
            String lessonId = req.get("mapping_id");
            List<JsonObject> notes = new ArrayList<JsonObject>();
            for (JsonObject note : newestFirst(req.store.rows("t_notes", n -> n.get("course_id").getAsInt() == courseId
                    && n.get("user_id").getAsInt() == me && (lessonId == null || lessonId.equals(str(n, "mapping_id")))))) {
                notes.add(stringId(note));
            }
            return page(req, notes);
        });

        s.api("TNote", "add", req -> {
            JsonObject note = new JsonObject();
            note.addProperty("course_id", requireCourse(req).get("id").getAsInt());
            note.addProperty("mapping_id", req.require("mapping_id"));
            note.addProperty("user_id", me(req));
            note.addProperty("note_text", req.require("note_text"));
            note.addProperty("add_time", now());
            return stringId(req.store.insert("t_notes", note));
        });

        s.api("TNote", "update", req -> {
            JsonObject note = req.store.byId("t_notes", parseInt(req.require("note_id")));
            if (note == null || note.get("user_id").getAsInt() != me(req)) {
                throw new ApiError("笔记不存在");
            }
            note.addProperty("note_text", req.require("note_text"));
            return null;
        });

        s.api("TProblem", "list", req -> {
            me(req);
            int courseId = requireCourse(req).get("id").getAsInt();
            List<JsonObject> problems = new ArrayList<JsonObject>();
            for (JsonObject p : newestFirst(req.store.rows("t_problems", r -> r.get("course_id").getAsInt() == courseId))) {
                problems.add(problemToApi(req.store, p, false));
            }
            return page(req, problems);
        });

        s.api("TProblem", "add", req -> {
            JsonObject problem = new JsonObject();
            problem.addProperty("course_id", requireCourse(req).get("id").getAsInt());
            problem.addProperty("user_id", me(req));
            problem.addProperty("title", req.require("title"));
            problem.addProperty("problem_text", req.require("problem_text"));
            problem.addProperty("add_time", now());
            return problemToApi(req.store, req.store.insert("t_problems", problem), false);
        });

        s.api("TProblem", "detail", req -> {
            me(req);
            return problemToApi(req.store, requireRow(req, "t_problems", "problem_id", "问题不存在"), true);
        });

        s.api("TProblem", "add_answer", req -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("problem_id", requireRow(req, "t_problems", "problem_id", "问题不存在").get("id").getAsInt());
            answer.addProperty("user_id", me(req));
            answer.addProperty("answer_text", req.require("answer_text"));
            answer.addProperty("add_time", now());
            return answerToApi(req.store, req.store.insert("t_answers", answer));
        });

        s.api("TProblem", "add_reply", req -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("answer_id", requireRow(req, "t_answers", "answer_id", "回答不存在").get("id").getAsInt());
            reply.addProperty("user_id", me(req));
            reply.addProperty("to_user_id", parseInt(req.require("to_user_id")));
            reply.addProperty("reply_text", req.require("reply_text"));
            reply.addProperty("add_time", now());
            return replyToApi(req.store, req.store.insert("t_replies", reply));
        });

        // the reply's author or the course's teacher may delete it
        s.api("TProblem", "delete_reply", req -> {
            int me = me(req);
            JsonObject reply = requireRow(req, "t_replies", "reply_id", "回复不存在");
            JsonObject answer = req.store.byId("t_answers", reply.get("answer_id").getAsInt());
            JsonObject problem = req.store.byId("t_problems", answer.get("problem_id").getAsInt());
            JsonObject course = req.store.byId("t_courses", problem.get("course_id").getAsInt());
            if (reply.get("user_id").getAsInt() != me && course.get("teacher_id").getAsInt() != me) {
                throw new ApiError("没有删除权限");
            }
            req.store.remove("t_replies", reply.get("id").getAsInt());
            return null;
        });
    }

    private static JsonObject problemToApi(Store store, JsonObject problem, boolean withAnswers) {
        JsonObject o = withUser1(store, problem);
        o.addProperty("course_id", problem.get("course_id").getAsString());
        JsonArray answers = new JsonArray();
        for (JsonObject a : store.rows("t_answers", r -> r.get("problem_id").getAsInt() == problem.get("id").getAsInt())) {
            answers.add(answerToApi(store, a));
        }
        o.addProperty("answer_count", String.valueOf(answers.size()));
        if (withAnswers) {
            o.add("answers", answers);
        }
        return o;
    }

    private static JsonObject answerToApi(Store store, JsonObject answer) {
        JsonObject o = withUser1(store, answer);
        JsonArray replies = new JsonArray();
        for (JsonObject r : store.rows("t_replies", r -> r.get("answer_id").getAsInt() == answer.get("id").getAsInt())) {
            replies.add(replyToApi(store, r));
        }
        o.add("replies", replies);
        return o;
    }

    private static JsonObject replyToApi(Store store, JsonObject reply) {
        JsonObject o = withUser1(store, reply);
        o.addProperty("user_id", reply.get("user_id").getAsString());
        return o;
    }

    private static JsonObject requireRow(Req req, String table, String param, String missing) throws ApiError {
        JsonObject row = req.store.byId(table, parseInt(req.require(param)));
        if (row == null) {
            throw new ApiError(missing);
        }
        return row;
    }

    // ---------------------------------------------------------------- helpers

    /** The signed-in teaching user (the "token" of TUser/login) */
    private static int me(Req req) throws ApiError {
        String token = req.get("token");
        JsonObject user = token == null ? null : req.store.userByToken(token);
        if (user == null) {
            throw new ApiError("20001", "请先登录教学平台");
        }
        return user.get("id").getAsInt();
    }

    /** A user as TUser reads it: the core user (if any) with the teaching profile over it */
    private static JsonObject tUser(Store store, int userId) {
        JsonObject core = store.byId("users", userId);
        JsonObject profile = store.byId("t_users", userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("name", profile != null && profile.has("name") ? str(profile, "name") : core == null ? "" : str(core, "truename"));
        // the platform's role; the core user's "type" is the identity shown to users (教师, 学生)
        o.addProperty("type", profile != null && profile.has("type") ? str(profile, "type")
                : core == null ? "" : core.has("user_type") && core.get("user_type").getAsInt() == 1 ? "teacher" : "student");
        o.addProperty("code", profile == null ? "" : str(profile, "code"));
        o.addProperty("college", profile == null ? "" : str(profile, "college"));
        String face = core == null ? "" : str(core, "face");
        o.addProperty("medium_avatar", face);
        o.addProperty("large_avatar", face);
        return o;
    }

    /** A user as TUser1 reads it */
    private static JsonObject tUser1(Store store, int userId) {
        JsonObject user = tUser(store, userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("name", str(user, "name"));
        o.addProperty("face", str(user, "medium_avatar"));
        return o;
    }

    private static JsonObject withUser1(Store store, JsonObject row) {
        JsonObject o = stringId(row);
        o.add("user", tUser1(store, row.get("user_id").getAsInt()));
        return o;
    }

    private static JsonObject stringId(JsonObject row) {
        JsonObject o = row.deepCopy();
        o.addProperty("id", row.get("id").getAsString());
        return o;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> -r.get("id").getAsInt()));
        return rows;
    }

    private static JsonArray page(Req req, List<JsonObject> all) {
        int page = Math.max(1, req.getInt("page", 1));
        int count = req.getInt("count", 20);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(URLDecoder.decode(s, "UTF-8").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A downloaded file: a solid picture for images, a zip holding the text for archives, else the text */
    private static byte[] fileContent(String name, String text) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ext.equals("png") || ext.equals("jpg")) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(0x66BB6A).getRGB();
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ImageIO.write(image, ext.equals("jpg") ? "jpg" : "png", out);
        } else if (ext.equals("zip")) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("readme.txt"));
                zip.write(text.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } else {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
