package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.ImBroker;
import stubserver.Store;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Meetings (api/biz/MeetingBiz, module "Meeting"), service accounts (ServingBiz, "Serving") and
 * one-step relations (OneStepRelationBiz, "OneStepRelation"). What a member sends is pushed through
 * {@link ImBroker} on "ixvaren/user/{uid}" of the other members as {"category": "meeting" |
 * "serving" | "one_step_relation", "data": {...}}.
 * Tables (seed/msg2.json): meetings {id, name, logo, orgid, OrgName, remark, begin_time, end_time,
 * atime, address, maker, creator_name, member_ids[]}, meeting_states {id, serviceid, uid, is_join_in
 * (0 undecided, 1 joins, 2 declines), is_sign_in, reason, no_sign_in}, meeting_messages {id,
 * serviceid, content, makedate, maker, maker_name, maker_face, type (1 from the meeting, 0 from a
 * member), type_data}, no_sign_in_reasons {id, label, value}; servings {id, name, logo, orgid,
 * OrgName, for_type, remark, maker, creator_name, can_unfollow, welcome}, serving_follows {id,
 * serviceid, uid}, serving_messages {id, serviceid, receiver (0 = every follower), ...as meeting
 * messages}; one_step_relations {id, rid, name, member_ids[] (its staff)}, osr_messages {id, one_step_relation_id, one_step_relation_name, from_uid, content,
 * ctime, type, type_data}. A member's answer to a meeting reaches its maker's notice centre
 * ("notice_center", table notice_center {id, uid, from, title, logo, ctime, card}; MyModule's
 * "notices" are the group notices of 我的 → 通知); a changed sign-in
 * reaches the member as a pop-up ("remind"). Module "Search": users, accounts and apps by name.
 * PersonalLetter "mass_send" sends the letter to each user through ImModule and keeps table
 * mass_sends {id, uid, ctime, content, group (the units), to_uids, typeDataJson}.
 */
public final class Msg2Module {

    private Msg2Module() {
    }

    public static void register(StubServer s) {
        registerMeetings(s);
        registerServings(s);
        registerOneStepRelations(s);
        registerSearch(s);
        // a mass send's picture (PersonalLetterBiz.uploadPicture), kept like the weibos' pictures
        s.api("PersonalLetter", "upload_pic", req -> WeiboModule.uploadPic(req, "pl"));
        // mass send (PersonalLetterBiz.massSend): one letter to each user, kept as a history row
        s.api("PersonalLetter", "mass_send", req -> {
            int me = req.userId();
            String uids = req.require("to_uids");
            if ("{}".equals(req.get("audio"))) {
                req.params.remove("audio"); // "{}" is the app's "no voice"
            }
            for (String uid : uids.split(",")) {
                JsonObject list = ImModule.dualList(req.store, me, Integer.parseInt(uid.trim()), 1);
                ImModule.push(req.store, list, ImModule.letter(req, list, me), me, null, null);
            }
            JsonArray typeData = pictures(req);
            String audio = req.get("audio");
            if (audio != null && audio.startsWith("{")) {
                JsonObject voice = new JsonObject();
                voice.addProperty("type", "voice");
                voice.add("value", JsonParser.parseString(audio));
                typeData.add(voice);
            }
            JsonObject h = new JsonObject();
            h.addProperty("uid", me);
            h.addProperty("ctime", now());
            h.addProperty("content", req.get("content"));
            h.add("group", JsonParser.parseString(req.require("structs")));
            h.addProperty("to_uids", uids);
            h.addProperty("typeDataJson", StubServer.GSON.toJson(typeData));
            return req.store.insert("mass_sends", h);
        });
    }

    /** A notice for the user's notice centre (model NoticeCenterMessage with a LightAppCard). */
    static void pushNotice(Store store, int uid, String from, String title, String cardTitle, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("uid", uid);
        n.addProperty("from", from);
        n.addProperty("title", title);
        n.addProperty("logo", "");
        n.addProperty("ctime", now());
        JsonObject card = new JsonObject();
        card.add("title", display(cardTitle));
        card.add("message", display(message));
        card.addProperty("style", 1);
        n.add("card", card);
        push(uid, "notice_center", store.insert("notice_center", n));
    }

    private static JsonArray display(String content) {
        JsonObject o = new JsonObject();
        o.addProperty("content", content);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** A pop-up reminder (model RemindMessage): status 1 success, 2 error. */
    static void pushRemind(int uid, String title, String content, int status) {
        JsonObject r = new JsonObject();
        r.addProperty("title", title);
        r.addProperty("content", content);
        r.addProperty("status", status);
        push(uid, "remind", r);
    }

    /** Publishes {"category": category, "data": data} to the user. */
    static void push(int uid, String category, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("category", category);
        o.add("data", data);
        ImBroker.publish(ImModule.TOPIC_PREFIX + uid, o);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String name(JsonObject user) {
        return user.has("truename") ? user.get("truename").getAsString() : user.get("username").getAsString();
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** Rows of the table whose field equals the value. */
    private static List<JsonObject> where(Store store, String table, String field, Object value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** Uploaded pictures (attach_pics) as type_data entries. */
    private static JsonArray pictures(StubServer.Req req) {
        JsonArray td = new JsonArray();
        String pics = req.get("attach_pics");
        if (pics != null && pics.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(pics).getAsJsonArray()) {
                JsonObject pic = e.getAsJsonObject().deepCopy();
                pic.addProperty("type", "image");
                td.add(pic);
            }
        }
        return td;
    }

    /** A message row from the user (type 0) or from the account itself (type 1). */
    private static JsonObject message(Store store, String table, int serviceId, JsonObject from, String content,
                                      JsonArray typeData) {
        JsonObject m = new JsonObject();
        m.addProperty("serviceid", serviceId);
        m.addProperty("content", content);
        m.addProperty("makedate", now());
        m.addProperty("maker", from == null ? 0 : from.get("id").getAsInt());
        m.addProperty("maker_name", from == null ? "" : name(from));
        m.addProperty("maker_face", from == null ? "" : from.get("face").getAsString());
        m.addProperty("type", from == null ? 1 : 0);
        m.addProperty("receiver", 0);
        m.add("type_data", typeData);
        return store.insert(table, m);
    }

    // ---- meetings ----

    private static JsonObject meeting(StubServer.Req req) throws StubServer.ApiError {
        JsonObject m = req.store.byId("meetings", req.getInt("serviceid", 0));
        if (m == null || !contains(m.getAsJsonArray("member_ids"), req.userId())) {
            throw new StubServer.ApiError("会议不存在");
        }
        return m;
    }

    /** The member's row of the meeting, made on first use. */
    private static JsonObject state(Store store, int meetingId, int uid) {
        for (JsonObject st : where(store, "meeting_states", "serviceid", meetingId)) {
            if (st.get("uid").getAsInt() == uid) {
                return st;
            }
        }
        JsonObject st = new JsonObject();
        st.addProperty("serviceid", meetingId);
        st.addProperty("uid", uid);
        st.addProperty("is_join_in", 0);
        st.addProperty("is_sign_in", 0);
        return store.insert("meeting_states", st);
    }

    /** The meeting as the user sees it (model Meeting). */
    private static JsonObject meetingToApi(Store store, JsonObject m, int uid) {
        JsonObject o = m.deepCopy();
        o.remove("member_ids");
        JsonObject st = state(store, m.get("id").getAsInt(), uid);
        o.addProperty("is_follow", 1);
        o.addProperty("count_follow", m.getAsJsonArray("member_ids").size());
        o.addProperty("is_join_in", st.get("is_join_in").getAsInt());
        o.addProperty("is_sign_in", st.get("is_sign_in").getAsInt());
        return o;
    }

    private static void registerMeetings(StubServer s) {
        s.api("Meeting", "lists", req -> {
            int me = req.userId();
            int type = req.getInt("type", 0);
            int lastId = req.getInt("last_id", 0);
            int count = req.getInt("count", 20);
            String key = req.get("key") == null ? "" : req.get("key");
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonElement e : req.store.table("meetings")) {
                JsonObject m = e.getAsJsonObject();
                int id = m.get("id").getAsInt();
                if (contains(m.getAsJsonArray("member_ids"), me) && (lastId == 0 || id < lastId)
                        && m.get("name").getAsString().contains(key)) {
                    JsonObject st = state(req.store, id, me);
                    // 0 invited (all), 1 signed in, 2 undecided, 3 declined, 4 joins
                    boolean match = type == 0
                            || (type == 1 && st.get("is_sign_in").getAsInt() == 1)
                            || (type == 2 && st.get("is_join_in").getAsInt() == 0)
                            || (type == 3 && st.get("is_join_in").getAsInt() == 2)
                            || (type == 4 && st.get("is_join_in").getAsInt() == 1);
                    if (match) {
                        mine.add(m);
                    }
                }
            }
            mine.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonArray out = new JsonArray();
            for (JsonObject m : mine.subList(0, Math.min(count, mine.size()))) {
                out.add(meetingToApi(req.store, m, me));
            }
            return out;
        });
        s.api("Meeting", "messages", req -> {
            int id = meeting(req).get("id").getAsInt();
            int lastId = req.getInt("last_id", 0);
            JsonArray out = new JsonArray();
            for (JsonObject m : where(req.store, "meeting_messages", "serviceid", id)) {
                if (lastId == 0 || m.get("id").getAsInt() < lastId) {
                    out.add(m);
                }
            }
            return out;
        });
        s.api("Meeting", "send", req -> {
            JsonObject meeting = meeting(req);
            JsonObject me = req.user();
            JsonArray pics = pictures(req);
            JsonObject msg = message(req.store, "meeting_messages", meeting.get("id").getAsInt(), me,
                    req.get("content"), pics);
            for (JsonElement e : meeting.getAsJsonArray("member_ids")) {
                int uid = e.getAsInt();
                if (uid != me.get("id").getAsInt()) {
                    JsonObject data = new JsonObject();
                    data.add("meeting", meetingToApi(req.store, meeting, uid));
                    data.add("message", msg);
                    push(uid, "meeting", data);
                }
            }
            return msg;
        });
        s.api("Meeting", "join", req -> {
            JsonObject meeting = meeting(req);
            JsonObject st = state(req.store, meeting.get("id").getAsInt(), req.userId());
            st.addProperty("is_join_in", 1);
            pushNotice(req.store, meeting.get("maker").getAsInt(), "会议", "会议回执", meeting.get("name").getAsString(),
                    name(req.user()) + " 参加");
            return null;
        });
        s.api("Meeting", "no_sign_in", req -> {
            JsonObject st = state(req.store, meeting(req).get("id").getAsInt(), req.userId());
            if (req.store.find("no_sign_in_reasons", "value", req.require("reason")) == null) {
                throw new StubServer.ApiError("原因不存在");
            }
            st.addProperty("no_sign_in", req.get("reason"));
            return null;
        });
        s.api("Meeting", "unjoin", req -> {
            JsonObject meeting = meeting(req);
            JsonObject st = state(req.store, meeting.get("id").getAsInt(), req.userId());
            st.addProperty("is_join_in", 2);
            st.addProperty("reason", req.require("reason"));
            pushNotice(req.store, meeting.get("maker").getAsInt(), "会议", "会议回执", meeting.get("name").getAsString(),
                    name(req.user()) + " 不参加：" + req.get("reason"));
            return null;
        });
        // the meeting chat's 签到统计 page (NewWebActivity, "#/conference_statistics?service_id=" after
        // the path): its links call the sign-in actions the screen offers pages (nativePageListener)
        s.route("/frontend/sc_apps/app/index.html", (req, ex) -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签到统计</title>"
                    + "<script>function show(r){document.getElementById('out').innerText=JSON.stringify(r);}</script>"
                    + "</head><body><h3>签到统计</h3>");
            String[][] links = {{"定位签到", "nativePageListener.getLocation('show')"},
                    {"蓝牙签到", "nativePageListener.startScanBluetooth('show','')"},
                    {"人脸签到", "nativePageListener.openFaceDetect('show')"}};
            for (String[] a : links) {
                html.append("<p><a href=\"javascript:").append(a[1]).append("\">").append(a[0]).append("</a></p>");
            }
            html.append("<pre id=\"out\"></pre></body></html>");
            StubServer.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        s.api("Meeting", "no_sign_in_reasons", req -> req.store.table("no_sign_in_reasons"));
        s.api("Meeting", "members", req -> {
            JsonObject meeting = meeting(req);
            JsonArray out = new JsonArray();
            for (JsonElement e : meeting.getAsJsonArray("member_ids")) {
                JsonObject u = Users.toApi(req.store, req.store.byId("users", e.getAsInt()));
                u.addProperty("username", name(u));
                u.addProperty("is_sign_in", state(req.store, meeting.get("id").getAsInt(), e.getAsInt())
                        .get("is_sign_in").getAsInt());
                out.add(u);
            }
            return out;
        });
        s.api("Meeting", "sign", req -> {
            JsonObject meeting = meeting(req);
            if (meeting.get("maker").getAsInt() != req.userId()) {
                throw new StubServer.ApiError("只有发起人可以修改签到");
            }
            JsonObject st = state(req.store, meeting.get("id").getAsInt(), req.getInt("uid", 0));
            int status = req.getInt("status", 0);
            st.addProperty("is_sign_in", status);
            pushRemind(req.getInt("uid", 0), meeting.get("name").getAsString(), status == 1 ? "您已签到" : "您的签到已被取消",
                    status == 1 ? 1 : 2);
            return null;
        });
    }

    // ---- service accounts ----

    private static boolean follows(Store store, int servingId, int uid) {
        for (JsonObject f : where(store, "serving_follows", "serviceid", servingId)) {
            if (f.get("uid").getAsInt() == uid) {
                return true;
            }
        }
        return false;
    }

    /** The account as the user sees it (model Serving). */
    private static JsonObject servingToApi(Store store, JsonObject sv, int uid) {
        JsonObject o = sv.deepCopy();
        o.remove("welcome");
        o.addProperty("is_follow", follows(store, sv.get("id").getAsInt(), uid) ? 1 : 0);
        o.addProperty("count_follow", where(store, "serving_follows", "serviceid", sv.get("id").getAsInt()).size());
        return o;
    }

    private static JsonObject serving(StubServer.Req req) throws StubServer.ApiError {
        JsonObject sv = req.store.byId("servings", req.getInt("serviceid", 0));
        if (sv == null) {
            throw new StubServer.ApiError("服务号不存在");
        }
        return sv;
    }

    private static void registerServings(StubServer s) {
        s.api("Serving", "lists", req -> {
            int me = req.userId();
            boolean all = req.getInt("is_all", 1) == 1;
            String key = req.get("key") == null ? "" : req.get("key");
            String forType = req.get("for_type");
            JsonArray out = new JsonArray();
            for (JsonElement e : req.store.table("servings")) {
                JsonObject sv = e.getAsJsonObject();
                if ((all || follows(req.store, sv.get("id").getAsInt(), me)) && sv.get("name").getAsString().contains(key)
                        && (forType == null || forType.isEmpty() || forType.equals(sv.get("for_type").getAsString()))) {
                    out.add(servingToApi(req.store, sv, me));
                }
            }
            return out;
        });
        s.api("Serving", "follow", req -> {
            JsonObject sv = serving(req);
            int me = req.userId();
            if (follows(req.store, sv.get("id").getAsInt(), me)) {
                throw new StubServer.ApiError("已经订阅");
            }
            JsonObject f = new JsonObject();
            f.addProperty("serviceid", sv.get("id").getAsInt());
            f.addProperty("uid", me);
            req.store.insert("serving_follows", f);
            if (!sv.has("welcome")) {
                return null;
            }
            JsonObject msg = message(req.store, "serving_messages", sv.get("id").getAsInt(), null,
                    sv.get("welcome").getAsString(), new JsonArray());
            msg.addProperty("receiver", me);
            return msg;
        });
        s.api("Serving", "unfollow", req -> {
            JsonObject sv = serving(req);
            int me = req.userId();
            if (sv.get("can_unfollow").getAsInt() <= 0) {
                throw new StubServer.ApiError("该服务号不能退订");
            }
            for (JsonObject f : where(req.store, "serving_follows", "serviceid", sv.get("id").getAsInt())) {
                if (f.get("uid").getAsInt() == me) {
                    req.store.remove("serving_follows", f.get("id").getAsInt());
                }
            }
            return null;
        });
        s.api("Serving", "messages", req -> {
            JsonObject sv = serving(req);
            int me = req.userId();
            JsonArray out = new JsonArray();
            for (JsonObject m : where(req.store, "serving_messages", "serviceid", sv.get("id").getAsInt())) {
                int receiver = m.get("receiver").getAsInt();
                if (receiver == 0 || receiver == me || m.get("maker").getAsInt() == me) {
                    out.add(m);
                }
            }
            return out;
        });
        s.api("Serving", "send", req -> {
            JsonObject sv = serving(req);
            if (!follows(req.store, sv.get("id").getAsInt(), req.userId())) {
                throw new StubServer.ApiError("请先订阅该服务号");
            }
            JsonObject msg = message(req.store, "serving_messages", sv.get("id").getAsInt(), req.user(),
                    req.require("content"), new JsonArray());
            msg.addProperty("receiver", sv.get("maker").getAsInt());
            return msg;
        });
        // the account's own message to every follower (its back office), pushed to each
        s.api("Serving", "publish", req -> {
            JsonObject sv = serving(req);
            if (sv.get("maker").getAsInt() != req.userId()) {
                throw new StubServer.ApiError("只有服务号的创建者可以群发");
            }
            JsonObject msg = message(req.store, "serving_messages", sv.get("id").getAsInt(), null,
                    req.require("content"), new JsonArray());
            for (JsonObject f : where(req.store, "serving_follows", "serviceid", sv.get("id").getAsInt())) {
                int uid = f.get("uid").getAsInt();
                JsonObject data = new JsonObject();
                data.add("serving", servingToApi(req.store, sv, uid));
                data.add("message", msg);
                push(uid, "serving", data);
            }
            return msg;
        });
    }

    // ---- global search ----

    private static void registerSearch(StubServer s) {
        // type 0: the first few of each kind; 1 users, 2 service accounts, 3 apps: all of that kind
        s.api("Search", "search", req -> {
            int me = req.userId();
            String key = req.require("key");
            int type = req.getInt("type", 0);
            int limit = type == 0 ? 3 : Integer.MAX_VALUE;
            JsonObject out = new JsonObject();
            JsonArray users = new JsonArray();
            JsonArray servings = new JsonArray();
            JsonArray apps = new JsonArray();
            if (type == 0 || type == 1) {
                for (JsonElement e : req.store.table("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (users.size() < limit && (name(u).contains(key) || u.get("username").getAsString().contains(key))) {
                        JsonObject api = Users.toApi(req.store, u);
                        api.addProperty("username", name(u));
                        users.add(api);
                    }
                }
            }
            if (type == 0 || type == 2) {
                for (JsonElement e : req.store.table("servings")) {
                    JsonObject sv = e.getAsJsonObject();
                    if (servings.size() < limit && sv.get("name").getAsString().contains(key)) {
                        servings.add(servingToApi(req.store, sv, me));
                    }
                }
            }
            if (type == 0 || type == 3) {
                for (JsonElement e : req.store.table("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (apps.size() < limit && app.get("name").getAsString().contains(key)) {
                        apps.add(app);
                    }
                }
            }
            out.add("users", users);
            out.add("servings", servings);
            out.add("apps", apps);
            return out;
        });
    }

    // ---- one-step relations ----

    /** The relation's staff (one_step_relations.member_ids) and the users who wrote in it. */
    private static JsonArray relationMembers(Store store, String relationId) {
        JsonArray ids = new JsonArray();
        JsonObject relation = store.find("one_step_relations", "rid", relationId);
        if (relation != null) {
            ids.addAll(relation.getAsJsonArray("member_ids"));
        }
        for (JsonObject m : where(store, "osr_messages", "one_step_relation_id", relationId)) {
            if (!contains(ids, m.get("from_uid").getAsInt())) {
                ids.add(m.get("from_uid").getAsInt());
            }
        }
        return ids;
    }

    private static JsonObject osrToApi(Store store, JsonObject m) {
        JsonObject o = m.deepCopy();
        JsonObject from = store.byId("users", m.get("from_uid").getAsInt());
        o.addProperty("from_uname", name(from));
        o.addProperty("from_face", from.get("face").getAsString());
        return o;
    }

    private static void registerOneStepRelations(StubServer s) {
        s.api("OneStepRelation", "send", req -> {
            int me = req.userId();
            String rid = req.require("one_step_relation_id");
            JsonObject m = new JsonObject();
            m.addProperty("one_step_relation_id", rid);
            m.addProperty("one_step_relation_name", req.get("one_step_relation_name"));
            m.addProperty("from_uid", me);
            m.addProperty("content", req.get("content") == null ? "" : req.get("content"));
            m.addProperty("ctime", now());
            m.addProperty("type", 1);
            m.add("type_data", pictures(req));
            JsonObject msg = osrToApi(req.store, req.store.insert("osr_messages", m));
            for (JsonElement e : relationMembers(req.store, rid)) {
                if (e.getAsInt() != me) {
                    JsonObject data = new JsonObject();
                    data.addProperty("one_step_relation_id", rid);
                    data.addProperty("one_step_relation_name", req.get("one_step_relation_name"));
                    data.add("message", msg);
                    push(e.getAsInt(), "one_step_relation", data);
                }
            }
            return msg;
        });
        s.api("OneStepRelation", "messages", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : where(req.store, "osr_messages", "one_step_relation_id",
                    req.require("one_step_relation_id"))) {
                out.add(osrToApi(req.store, m));
            }
            return out;
        });
        s.api("OneStepRelation", "members", req -> {
            JsonArray ids = relationMembers(req.store, req.require("one_step_relation_id"));
            int count = req.getInt("count", 20);
            int from = (req.getInt("page", 1) - 1) * count;
            JsonArray out = new JsonArray();
            for (int i = from; i < Math.min(ids.size(), from + count); i++) {
                JsonObject u = Users.toApi(req.store, req.store.byId("users", ids.get(i).getAsInt()));
                u.addProperty("username", name(u));
                out.add(u);
            }
            return out;
        });
    }
}
