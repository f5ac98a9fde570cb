package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import stubserver.ImBroker;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Personal letters (api/biz/PersonalLetterBiz, module "PersonalLetter"), the organisation tree of
 * the contacts (OrgStructBiz, "OrgStruct"), the user look-ups the contacts use (UserApi "Fuzzy",
 * "address_verification") and the web contacts page (/op/contacts/). What one user sends is pushed
 * through {@link ImBroker} on the topic "ixvaren/user/{uid}" of every other member as
 * {"category":"pl","data":{"list":...,"message":...}}.
 * Tables: pl_lists {id, type, company_id, from_uid, title, members[], min_max}, pl_messages {id,
 * list_id, from_uid, content, type, type_data, mtime, terminal}; seed structs {id, jid, name, type,
 * parent, user_ids[]} in seed/msg.json.
 */
public final class ImModule {

    public static final String TOPIC_PREFIX = "ixvaren/user/";

    private ImModule() {
    }

    public static void register(StubServer s) {
        registerLetters(s);
        registerContacts(s);
    }

    // ---- the push ----

    /** Publishes the list and message to every member but the sender, each with his view of the list. */
    static void push(Store store, JsonObject list, JsonObject msg, int exceptUid, String extraAction,
                             JsonArray alsoTo) {
        JsonArray to = list.getAsJsonArray("members").deepCopy();
        if (alsoTo != null) {
            to.addAll(alsoTo);
        }
        for (JsonElement e : to) {
            int uid = e.getAsInt();
            if (uid == exceptUid) {
                continue;
            }
            JsonObject data = reply(store, list, msg, uid);
            if (extraAction != null) {
                data.addProperty("extra_action", extraAction);
            }
            JsonObject o = new JsonObject();
            o.addProperty("category", "pl");
            o.add("data", data);
            ImBroker.publish(TOPIC_PREFIX + uid, o);
        }
    }

    // ---- personal letters ----

    private static void registerLetters(StubServer s) {
        s.api("PersonalLetter", "create", req -> {
            int me = req.userId();
            JsonArray to = ids(req.require("to_uids"));
            JsonObject list;
            if (to.size() == 1) {
                list = dualList(req.store, me, to.get(0).getAsInt(), req.getInt("company_id", 1));
            } else {
                JsonArray members = new JsonArray();
                members.add(me);
                addAll(members, to);
                list = newList(req.store, 2, me, req.getInt("company_id", 1), members, "");
            }
            JsonObject msg;
            if (hasContent(req)) {
                msg = letter(req, list, me);
            } else {
                msg = tip(req.store, list, me, name(req.user()) + " 发起了群聊");
            }
            push(req.store, list, msg, me, null, null);
            return reply(req.store, list, msg, me);
        });
        s.api("PersonalLetter", "create_for_terminal", req -> {
            int me = req.userId();
            JsonObject list = req.store.find("pl_lists", "min_max", String.valueOf(me));
            if (list == null || list.get("type").getAsInt() != 3) {
                JsonArray members = new JsonArray();
                members.add(me);
                list = newList(req.store, 3, me, 1, members, String.valueOf(me));
            }
            JsonObject msg = letter(req, list, me);
            msg.addProperty("terminal", 2);
            return reply(req.store, list, msg, me);
        });
        s.api("PersonalLetter", "reply", req -> {
            int me = req.userId();
            JsonObject list = memberList(req, me);
            JsonObject msg = letter(req, list, me);
            push(req.store, list, msg, me, null, null);
            return msgToApi(req.store, msg);
        });
        s.api("PersonalLetter", "add_members", req -> {
            int me = req.userId();
            JsonObject list = memberList(req, me);
            JsonArray added = ids(req.require("uids"));
            if (list.get("type").getAsInt() == 1) {
                // a dual chat does not change: the members it had and the added ones start a group
                JsonArray members = new JsonArray();
                members.add(me);
                addAll(members, added);
                list = newList(req.store, 2, me, req.getInt("company_id", 1), members, "");
            } else {
                addAll(list.getAsJsonArray("members"), added);
            }
            JsonObject msg = tip(req.store, list, me, name(req.user()) + " 邀请 " + names(req.store, added) + " 加入了群聊");
            push(req.store, list, msg, me, "PL_GROUP_CHANGE_MEMBER", null);
            return reply(req.store, list, msg, me);
        });
        s.api("PersonalLetter", "kick_members", req -> {
            int me = req.userId();
            JsonObject list = memberList(req, me);
            if (list.get("from_uid").getAsInt() != me) {
                throw new StubServer.ApiError("只有群主可以移除成员");
            }
            JsonArray kicked = ids(req.require("uids"));
            for (JsonElement e : kicked) {
                list.getAsJsonArray("members").remove(e);
            }
            JsonObject msg = tip(req.store, list, me, name(req.user()) + " 将 " + names(req.store, kicked) + " 移出了群聊");
            push(req.store, list, msg, me, "PL_GROUP_CHANGE_MEMBER", kicked);
            return reply(req.store, list, msg, me);
        });
        s.api("PersonalLetter", "modify_title", req -> {
            int me = req.userId();
            JsonObject list = memberList(req, me);
            String title = req.require("title");
            list.addProperty("title", title);
            JsonObject msg = tip(req.store, list, me, name(req.user()) + " 修改群聊名称为 " + title);
            push(req.store, list, msg, me, null, null);
            return reply(req.store, list, msg, me);
        });
        s.api("PersonalLetter", "exit", req -> {
            int me = req.userId();
            JsonObject list = memberList(req, me);
            list.getAsJsonArray("members").remove(JsonParser.parseString(String.valueOf(me)));
            JsonObject msg = tip(req.store, list, me, name(req.user()) + " 退出了群聊");
            push(req.store, list, msg, me, "PL_GROUP_CHANGE_MEMBER", null);
            return null;
        });
        s.api("PersonalLetter", "share", req -> {
            int me = req.userId();
            JsonObject typeData = null;
            if (req.get("weibo_id") != null) {
                typeData = share(req.getInt("weibo_id", 0), 1);
            } else if (req.get("app") != null) {
                JsonObject app = JsonParser.parseString(req.get("app")).getAsJsonObject();
                typeData = share(app.has("id") ? app.get("id").getAsInt() : 0, 2);
            }
            JsonObject last = null;
            for (JsonElement e : ids(req.require("to_uids"))) {
                JsonObject list = dualList(req.store, me, e.getAsInt(), 1);
                JsonArray td = new JsonArray();
                if (typeData != null) {
                    td.add(typeData);
                }
                JsonObject msg = addMessage(req.store, list, me, 1, req.get("content") == null ? "" : req.get("content"), td);
                push(req.store, list, msg, me, null, null);
                last = reply(req.store, list, msg, me);
            }
            return last;
        });
        s.api("PersonalLetter", "forward", req -> {
            int me = req.userId();
            String table = "oneStepRelation".equals(req.get("type")) ? "osr_messages" : "pl_messages";
            JsonObject orig = req.store.byId(table, req.getInt("message_id", 0));
            if (orig == null) {
                throw new StubServer.ApiError("消息不存在");
            }
            // a letter keeps type_data as a JSON string, a relation message (Msg2Module) as an array
            JsonElement t = orig.get("type_data");
            JsonArray td = t == null ? new JsonArray()
                    : t.isJsonArray() ? t.getAsJsonArray() : JsonParser.parseString(t.getAsString()).getAsJsonArray();
            for (JsonElement e : ids(req.require("to_uids"))) {
                JsonObject list = dualList(req.store, me, e.getAsInt(), 1);
                JsonObject msg = addMessage(req.store, list, me, 1, orig.get("content").getAsString(), td);
                push(req.store, list, msg, me, null, null);
            }
            return null;
        });
    }

    private static boolean hasContent(StubServer.Req req) {
        String c = req.get("content");
        return (c != null && !c.isEmpty()) || typeData(req).size() > 0;
    }

    /** The list of list_id if the signed-in user is in it, else the app's "not in this group" failure. */
    private static JsonObject memberList(StubServer.Req req, int me) throws StubServer.ApiError {
        JsonObject list = req.store.byId("pl_lists", req.getInt("list_id", 0));
        if (list == null || !list.getAsJsonArray("members").contains(JsonParser.parseString(String.valueOf(me)))) {
            throw new StubServer.ApiError("你已不在该群聊中");
        }
        return list;
    }

    static JsonObject dualList(Store store, int a, int b, int companyId) throws StubServer.ApiError {
        if (store.byId("users", b) == null) {
            throw new StubServer.ApiError("用户不存在");
        }
        String minMax = Math.min(a, b) + "_" + Math.max(a, b);
        for (JsonElement e : store.table("pl_lists")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("type").getAsInt() == 1 && l.get("min_max").getAsString().equals(minMax)) {
                return l;
            }
        }
        JsonArray members = new JsonArray();
        members.add(a);
        members.add(b);
        return newList(store, 1, a, companyId, members, minMax);
    }

    private static JsonObject newList(Store store, int type, int creator, int companyId, JsonArray members, String minMax) {
        JsonObject l = new JsonObject();
        l.addProperty("type", type);
        l.addProperty("from_uid", creator);
        l.addProperty("company_id", companyId);
        l.addProperty("title", "");
        l.add("members", members);
        l.addProperty("min_max", minMax);
        return store.insert("pl_lists", l);
    }

    static JsonObject letter(StubServer.Req req, JsonObject list, int me) {
        String content = req.get("content") == null ? "" : req.get("content");
        return addMessage(req.store, list, me, 1, content, typeData(req));
    }

    private static JsonObject tip(Store store, JsonObject list, int me, String content) {
        return addMessage(store, list, me, 2, content, new JsonArray());
    }

    private static JsonObject addMessage(Store store, JsonObject list, int from, int type, String content, JsonArray typeData) {
        JsonObject m = new JsonObject();
        m.addProperty("list_id", list.get("id").getAsInt());
        m.addProperty("from_uid", from);
        m.addProperty("content", content);
        m.addProperty("type", type);
        m.addProperty("type_data", StubServer.GSON.toJson(typeData));
        m.addProperty("mtime", System.currentTimeMillis() / 1000);
        m.addProperty("terminal", 0);
        return store.insert("pl_messages", m);
    }

    /** Pictures, voice and cloud file as the letter's type_data entries. */
    private static JsonArray typeData(StubServer.Req req) {
        JsonArray td = new JsonArray();
        String pics = req.get("attach_pics");
        if (pics != null && pics.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(pics).getAsJsonArray()) {
                JsonObject pic = e.getAsJsonObject().deepCopy();
                pic.addProperty("type", "image");
                td.add(pic);
            }
        }
        String audio = req.get("audio");
        if (audio != null && audio.startsWith("{")) {
            JsonObject voice = new JsonObject();
            voice.addProperty("type", "voice");
            voice.add("value", JsonParser.parseString(audio));
            td.add(voice);
        }
        String cloud = req.get("cloud_file");
        if (cloud != null && cloud.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(cloud).getAsJsonArray()) {
                JsonObject file = new JsonObject();
                file.addProperty("type", "cloud_file");
                file.addProperty("data", StubServer.GSON.toJson(e));
                td.add(file);
            }
        }
        return td;
    }

    private static JsonObject share(int relevancy, int reltype) {
        JsonObject value = new JsonObject();
        value.addProperty("relevancy", relevancy);
        value.addProperty("reltype", reltype);
        JsonObject o = new JsonObject();
        o.addProperty("type", "share");
        o.add("value", value);
        return o;
    }

    /** {"list": the list as the viewer sees it, with this message as its last_message, "message": the message} */
    private static JsonObject reply(Store store, JsonObject list, JsonObject msg, int viewer) {
        JsonObject o = new JsonObject();
        JsonObject l = listToApi(store, list, viewer);
        l.add("last_message", msgToApi(store, msg));
        o.add("list", l);
        o.add("message", msgToApi(store, msg));
        return o;
    }

    /** The list as model PLMessage reads it; a dual chat's members are the others only. */
    private static JsonObject listToApi(Store store, JsonObject list, int viewer) {
        JsonObject o = new JsonObject();
        int type = list.get("type").getAsInt();
        o.addProperty("list_id", list.get("id").getAsInt());
        o.addProperty("company_id", list.get("company_id").getAsInt());
        o.addProperty("from_uid", list.get("from_uid").getAsInt());
        o.addProperty("type", type);
        o.addProperty("title", list.get("title").getAsString());
        o.addProperty("min_max", list.get("min_max").getAsString());
        JsonObject creator = store.byId("users", list.get("from_uid").getAsInt());
        o.addProperty("from_face", face(creator));
        JsonObject org = store.byId("organizations", list.get("company_id").getAsInt());
        o.addProperty("org_name", org == null ? "" : org.get("short_name").getAsString());
        JsonArray users = new JsonArray();
        for (JsonElement e : list.getAsJsonArray("members")) {
            int uid = e.getAsInt();
            if (type == 3 || (type == 1 && uid == viewer)) {
                continue;
            }
            users.add(userToApi(store.byId("users", uid)));
        }
        o.add("users", users);
        return o;
    }

    private static JsonObject msgToApi(Store store, JsonObject m) {
        JsonObject o = new JsonObject();
        JsonObject from = store.byId("users", m.get("from_uid").getAsInt());
        o.addProperty("message_id", m.get("id").getAsInt());
        o.addProperty("list_id", m.get("list_id").getAsInt());
        o.addProperty("from_uid", m.get("from_uid").getAsInt());
        o.addProperty("from_uname", name(from));
        o.addProperty("from_face", face(from));
        o.addProperty("content", m.get("content").getAsString());
        o.addProperty("type", m.get("type").getAsInt());
        o.addProperty("type_data", m.get("type_data").getAsString());
        o.addProperty("mtime", m.get("mtime").getAsLong());
        o.addProperty("terminal", m.get("terminal").getAsInt());
        return o;
    }

    // ---- contacts ----

    private static void registerContacts(StubServer s) {
        s.api("OrgStruct", "find", req -> {
            int me = req.userId();
            String jid = req.get("jid");
            String type = req.get("type");
            JsonArray structs = new JsonArray();
            JsonArray users = new JsonArray();
            if (type == null || type.isEmpty()) {
                if (jid == null) {
                    // the root of "follow and groups": the user's organisations
                    for (JsonElement e : req.user().getAsJsonArray("orgs")) {
                        JsonObject org = req.store.byId("organizations", e.getAsInt());
                        structs.add(struct(org.get("name").getAsString(), org.get("id").getAsString(), true));
                    }
                } else {
                    for (JsonElement e : req.store.table("users")) {
                        JsonObject u = e.getAsJsonObject();
                        if (u.getAsJsonArray("orgs").contains(JsonParser.parseString(jid))) {
                            users.add(structUser(u));
                        }
                    }
                }
            } else {
                JsonObject parent = jid == null ? null : req.store.find("structs", "jid", jid);
                for (JsonElement e : req.store.table("structs")) {
                    JsonObject st = e.getAsJsonObject();
                    String p = st.has("parent") ? st.get("parent").getAsString() : "";
                    if (st.get("type").getAsString().equals(type) && p.equals(jid == null ? "" : jid)) {
                        structs.add(struct(st.get("name").getAsString(), st.get("jid").getAsString(), false));
                    }
                }
                if (structs.size() == 0 && parent != null) {
                    for (JsonElement id : parent.getAsJsonArray("user_ids")) {
                        users.add(structUser(req.store.byId("users", id.getAsInt())));
                    }
                }
            }
            JsonObject node = new JsonObject();
            node.add("struct_list", structs);
            node.add("user_list", users);
            return node;
        });
        s.api("UserApi", "Fuzzy", req -> {
            req.user();
            String key = req.require("content");
            JsonArray found = new JsonArray();
            for (JsonElement e : req.store.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("username").getAsString().contains(key) || name(u).contains(key)
                        || u.get("mobile").getAsString().contains(key)) {
                    found.add(userToApi(u));
                }
            }
            return found;
        });
        s.api("UserApi", "address_verification", req -> {
            req.user();
            JsonArray found = new JsonArray();
            for (String code : req.require("code").split(",")) {
                JsonObject u = MyModule.userByCode(req.store, code);
                if (u == null) {
                    throw new StubServer.ApiError("用户不存在");
                }
                found.add(userToApi(u));
            }
            return found;
        });
        // the web contacts page: the members of the viewer's organisations, each with the JS calls
        // the app's WebContactFragment offers (nativePageListener.createPLMessage / profile)
        s.route("/op/contacts/", (req, ex) -> {
            String token = req.get("access_token");
            JsonObject me = token == null ? null : req.store.userByToken(token);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>通讯录</title></head><body><ul id=\"contacts\">");
            if (me != null) {
                for (JsonElement e : req.store.table("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (!sharesOrg(me, u)) {
                        continue;
                    }
                    html.append("<li>").append(name(u))
                            .append(" <a href=\"javascript:nativePageListener.createPLMessage('")
                            .append(MyModule.codeOf(u)).append("')\">发私信</a>")
                            .append(" <a href=\"javascript:nativePageListener.profile('")
                            .append(u.get("id").getAsInt()).append("')\">资料</a></li>");
                }
            }
            html.append("</ul></body></html>");
            StubServer.send(ex, me == null ? 401 : 200, "text/html; charset=utf-8",
                    html.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static boolean sharesOrg(JsonObject a, JsonObject b) {
        for (JsonElement e : a.getAsJsonArray("orgs")) {
            if (b.getAsJsonArray("orgs").contains(e)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject struct(String name, String jid, boolean isOrg) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("jid", jid);
        o.addProperty("is_org", isOrg);
        return o;
    }

    private static JsonObject structUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("user", userToApi(u));
        return o;
    }

    // ---- users ----

    private static JsonObject userToApi(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.get("id").getAsInt());
        o.addProperty("uname", name(u));
        o.addProperty("face", face(u));
        o.addProperty("code", MyModule.codeOf(u));
        // "initials|full pinyin|initials": the account names are pinyin already
        String py = u.get("username").getAsString();
        o.addProperty("py", py.substring(0, 1) + "|" + py + "|" + py.substring(0, 1));
        return o;
    }

    private static String name(JsonObject u) {
        return u.has("truename") ? u.get("truename").getAsString() : u.get("username").getAsString();
    }

    private static String face(JsonObject u) {
        return u == null || !u.has("face") ? "" : u.get("face").getAsString();
    }

    private static String names(Store store, JsonArray ids) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : ids) {
            JsonObject u = store.byId("users", e.getAsInt());
            if (u != null) {
                sb.append(sb.length() == 0 ? "" : "、").append(name(u));
            }
        }
        return sb.toString();
    }

    private static JsonArray ids(String csv) {
        JsonArray a = new JsonArray();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                a.add(Integer.parseInt(id.trim()));
            }
        }
        return a;
    }

    private static void addAll(JsonArray to, JsonArray ids) {
        for (JsonElement e : ids) {
            if (!to.contains(e)) {
                to.add(e);
            }
        }
    }
}
