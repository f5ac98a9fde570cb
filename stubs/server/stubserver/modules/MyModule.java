/*
 * Registers handlers for the account, follow, blacklist, feedback and group-notice calls on a
 * StubServer; each reads and writes JSON rows through the request's Store and reports a failure as
 * an ApiError with a code and message. register wires up the three register* groups, the feedback
 * call, and an HTML profile route that finds a user by the number at the end of its path.
 * Verification codes go through sendVerifyCode, which replaces any earlier row for the same mobile
 * and type. checkVerifyCode then only checks a code, while useVerifyCode also removes its row, so
 * a code spent there cannot be used again. Follow and blacklist rows are matched on two integer
 * fields by findPair, and admin rights over a group or organisation come from its admin_ids array
 * through isAdmin.
 */
package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Users;

/**
 * The account and "my" modules: "Oauth2" (sign in with account and md5 password), "TrustApp"
 * (verification codes sent to a mobile, kept in table "verify_codes"; register; forgotten
 * password), "Terminal" (the profile items to fill in, table "terminal_config"), "VAS" (partner
 * mobile segments, table "vas_segments"), "Friends" (table "follows": uid follows fid), "Blacklist"
 * (table "blacklists": uid blacklisted black_uid), "FeedBack" (table "feedbacks"), "Group" (chat
 * groups of an organisation, table "groups"; the notices sent to a user, table "notices"; freshman
 * verification requests, table "freshman_notices") and OrganizationApi's freshman actions. Favourite
 * weibos are table "weibo_favorites" (WeiboModule lists them). A user's code is the "code" of the
 * user row, else its id; the staff or student code of a teaching profile ("t_users", as the
 * timetable names teachers) finds its user too.
 */
public final class MyModule {

    /** The weibo module's weibos, and the favourites (uid, weibo_id) it lists; a detail counts both */
    static final String WEIBO_TABLE = "weibos";
    static final String FAVORITE_TABLE = "weibo_favorites";

    private static final String CODE_USER_NOT_EXIST = "00001";
    private static final String CODE_ERROR_PASSWORD = "00103";
    private static final String CODE_ERROR_VERIFY = "00013";
    private static final String CODE_PHONE_EXISTS = "00014";
    private static final String CODE_NAME_EXISTS = "00015";
    private static final String CODE_DEVICE_NOT_MATCH = "10009";

    private static final int REL_TYPE_FOLLOW = 0;
    private static final int REL_TYPE_GROUP_APPLY = 9;
    private static final int REL_TYPE_GROUP_INVITE = 11;

    private static final Random RANDOM = new Random();

    private MyModule() {
    }

    public static void register(StubServer s) {
        registerAccount(s);
        registerFriends(s);
        registerNotices(s);

        s.api("FeedBack", "addIdea", req -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("uid", req.userId());
            feedback.addProperty("content", req.require("content"));
            feedback.addProperty("ctime", System.currentTimeMillis() / 1000);
            req.store.insert("feedbacks", feedback);
            return null;
        });

        // the OP platform's profile page of a user (R.string.web_user_info_url)
        s.route("/op/user/info/", (req, ex) -> {
            JsonObject user = null;
            try {
                user = s.store.byId("users", Integer.parseInt(req.path.substring("/op/user/info/".length())));
            } catch (NumberFormatException e) {
            }
            if (user == null) {
                StubServer.send(ex, 404, "text/plain", ("not found: " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
                    + user.get("truename").getAsString() + "</title></head><body><h3>" + user.get("truename").getAsString()
                    + "</h3><p>" + user.get("email").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---------------------------------------------------------------- sign in, register, password

    private static void registerAccount(StubServer s) {
        s.api("Oauth2", "access_token", req -> {
            JsonObject user = Users.byAccount(req.store, req.require("username"));
            if (user == null) {
                throw new ApiError(CODE_USER_NOT_EXIST, "用户名不存在");
            }
            if (!md5(user.get("password").getAsString()).equals(req.require("password"))) {
                throw new ApiError(CODE_ERROR_PASSWORD, "密码错误");
            }
            // a user bound to a device signs in only from it
            if (user.has("device_id") && !user.get("device_id").getAsString().equals(req.get("device_id"))) {
                throw new ApiError(CODE_DEVICE_NOT_MATCH, "该用户不能用此设备登录");
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", req.store.issueToken(user.get("id").getAsInt()));
            token.addProperty("expires_in", 7200);
            return token;
        });

        s.api("TrustApp", "sendMobileVerify", req -> {
            String mobile = req.require("mobile");
            String type = req.require("type");
            if ("register".equals(type) && req.store.find("users", "mobile", mobile) != null) {
                throw new ApiError(CODE_PHONE_EXISTS, "手机号已存在");
            }
            sendVerifyCode(req.store, mobile, type);
            return "";
        });

        s.api("TrustApp", "register", req -> {
            String mobile = req.require("mobile");
            String name = req.require("user_name");
            String password = req.require("password");
            useVerifyCode(req.store, mobile, "register", req.require("verify"));
            if (req.store.find("users", "mobile", mobile) != null) {
                throw new ApiError(CODE_PHONE_EXISTS, "手机号已存在");
            }
            if (req.store.find("users", "username", name) != null) {
                throw new ApiError(CODE_NAME_EXISTS, "用户名已存在");
            }
            JsonObject user = new JsonObject();
            user.addProperty("username", name);
            user.addProperty("truename", name);
            user.addProperty("password", password);
            user.addProperty("mobile", mobile);
            user.addProperty("email", "");
            user.addProperty("sex", 0);
            user.addProperty("face", "");
            user.addProperty("mood", "");
            user.addProperty("type", "");
            user.addProperty("default_org", 1);
            JsonArray orgs = new JsonArray();
            orgs.add(1);
            user.add("orgs", orgs);
            user.addProperty("is_init", 1);
            user.addProperty("is_active", 1);
            req.store.insert("users", user);
            return null;
        });

        // the code goes to the mobile of the account (user name or mobile)
        s.api("TrustApp", "sendVerifyForPwd", req -> {
            JsonObject user = Users.byAccount(req.store, req.require("account"));
            if (user == null) {
                throw new ApiError(CODE_USER_NOT_EXIST, "用户名不存在");
            }
            sendVerifyCode(req.store, user.get("mobile").getAsString(), "password");
            return "";
        });

        s.api("TrustApp", "checkVerifyForPwd", req -> {
            JsonObject user = Users.byAccount(req.store, req.require("account"));
            if (user == null) {
                throw new ApiError(CODE_USER_NOT_EXIST, "用户名不存在");
            }
            checkVerifyCode(req.store, user.get("mobile").getAsString(), "password", req.require("verify"));
            return true;
        });

        // the checked code spent on the new password of the account
        s.api("TrustApp", "resetPassword", req -> {
            JsonObject user = Users.byAccount(req.store, req.require("account"));
            if (user == null) {
                throw new ApiError(CODE_USER_NOT_EXIST, "用户名不存在");
            }
            String password = req.require("password");
            useVerifyCode(req.store, user.get("mobile").getAsString(), "password", req.require("verify"));
            user.addProperty("password", password);
            return null;
        });

        // the profile items of the terminal config, with the user's values
        s.api("Terminal", "getConfig", req -> {
            JsonObject user = req.user();
            JsonArray items = new JsonArray();
            for (JsonElement e : req.store.table("terminal_config")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String tag = item.get("tag").getAsString();
                item.remove("id");
                item.addProperty("value", user.has(tag) ? user.get(tag).getAsString() : "");
                items.add(item);
            }
            JsonObject config = new JsonObject();
            config.add("profile_info", items);
            return config;
        });

        // 1: a number of a partner segment; 0 otherwise, with a hint for the user
        s.api("VAS", "checkSegmentNumber", req -> {
            req.user();
            String mobile = req.require("mobile");
            JsonObject result = new JsonObject();
            for (JsonElement e : req.store.table("vas_segments")) {
                if (mobile.startsWith(e.getAsJsonObject().get("prefix").getAsString())) {
                    result.addProperty("result", 1);
                    return result;
                }
            }
            result.addProperty("result", 0);
            result.addProperty("hint", "该号码不属于学校合作号段，将不能使用校园增值业务，是否继续绑定？");
            return result;
        });
    }

    /**
     * A new code for the mobile (replacing an earlier one of the same type), sent to it by text
     * message (the stand-in's console); the app is answered without it.
     */
    static void sendVerifyCode(Store store, String mobile, String type) {
        JsonObject old = findCode(store, mobile, type);
        if (old != null) {
            store.remove("verify_codes", old.get("id").getAsInt());
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile);
        row.addProperty("type", type);
        row.addProperty("code", code);
        store.insert("verify_codes", row);
        System.out.println("短信 " + mobile + "：验证码 " + code);
    }

    /** Checks and spends the code sent to the mobile; ApiError 00013 if it is not that code. */
    static void useVerifyCode(Store store, String mobile, String type, String code) throws ApiError {
        store.remove("verify_codes", checkVerifyCode(store, mobile, type, code).get("id").getAsInt());
    }

    /** The row of the code sent to the mobile; ApiError 00013 if it is not that code. */
    private static JsonObject checkVerifyCode(Store store, String mobile, String type, String code) throws ApiError {
        JsonObject row = findCode(store, mobile, type);
        if (row == null || !row.get("code").getAsString().equals(code)) {
            throw new ApiError(CODE_ERROR_VERIFY, "验证码错误");
        }
        return row;
    }

    private static JsonObject findCode(Store store, String mobile, String type) {
        for (JsonElement e : store.table("verify_codes")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("mobile").getAsString().equals(mobile) && o.get("type").getAsString().equals(type)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- follows and blacklist

    private static void registerFriends(StubServer s) {
        s.api("Friends", "follow", req -> {
            JsonObject me = req.user();
            int uid = me.get("id").getAsInt();
            JsonObject target = requireUser(req.store, req.getInt("uid", 0));
            int fid = target.get("id").getAsInt();
            if (fid == uid) {
                throw new ApiError("不能关注自己");
            }
            if (findPair(req.store, "follows", "uid", uid, "fid", fid) == null) {
                JsonObject follow = new JsonObject();
                follow.addProperty("uid", uid);
                follow.addProperty("fid", fid);
                req.store.insert("follows", follow);
                addNotice(req.store, fid, uid, REL_TYPE_FOLLOW, "", 0, me.get("truename").getAsString() + " 关注了你");
            }
            return followState(req.store, uid, fid);
        });

        s.api("Friends", "unfollow", req -> {
            int uid = req.userId();
            int fid = requireUser(req.store, req.getInt("uid", 0)).get("id").getAsInt();
            JsonObject follow = findPair(req.store, "follows", "uid", uid, "fid", fid);
            if (follow != null) {
                req.store.remove("follows", follow.get("id").getAsInt());
            }
            return followState(req.store, uid, fid);
        });

        // one page of the users uid follows (followed) or of those following uid (followers)
        s.api("Friends", "followed", req -> followPage(req, "uid", "fid"));
        s.api("Friends", "followers", req -> followPage(req, "fid", "uid"));

        s.api("Blacklist", "add", req -> {
            int uid = req.userId();
            int blackUid = requireCode(req).get("id").getAsInt();
            if (blackUid == uid) {
                throw new ApiError("不能把自己加入黑名单");
            }
            if (!inBlacklist(req.store, uid, blackUid)) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("black_uid", blackUid);
                req.store.insert("blacklists", row);
            }
            return null;
        });

        s.api("Blacklist", "remove", req -> {
            JsonObject row = findPair(req.store, "blacklists", "uid", req.userId(), "black_uid",
                    requireCode(req).get("id").getAsInt());
            if (row != null) {
                req.store.remove("blacklists", row.get("id").getAsInt());
            }
            return null;
        });

        s.api("Blacklist", "list", req -> {
            int uid = req.userId();
            JsonArray users = new JsonArray();
            for (JsonElement e : req.store.table("blacklists")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("uid").getAsInt() == uid) {
                    JsonObject black = req.store.byId("users", o.get("black_uid").getAsInt());
                    JsonObject user = Users.toApi(req.store, black);
                    user.addProperty("code", codeOf(black));
                    user.addProperty("is_black", 1);
                    users.add(user);
                }
            }
            return users;
        });
    }

    private static JsonArray followPage(Req req, String byField, String userField) throws ApiError {
        req.user();
        int uid = requireUser(req.store, req.getInt("uid", 0)).get("id").getAsInt();
        int page = Math.max(1, req.getInt("page", 1));
        int count = req.getInt("count", 20);
        JsonArray all = new JsonArray();
        for (JsonElement e : req.store.table("follows")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(byField).getAsInt() == uid) {
                JsonObject user = req.store.byId("users", o.get(userField).getAsInt());
                JsonObject item = new JsonObject();
                item.addProperty("uid", user.get("id").getAsInt());
                item.addProperty("username", Users.name(user));
                item.addProperty("face", user.get("face").getAsString());
                item.addProperty("sex", user.get("sex").getAsInt());
                all.add(item);
            }
        }
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    /** "unfollow", "havefollow" or (both follow each other) "eachfollow", as model User names them */
    static String followState(Store store, int uid, int fid) {
        if (findPair(store, "follows", "uid", uid, "fid", fid) == null) {
            return "unfollow";
        }
        return findPair(store, "follows", "uid", fid, "fid", uid) == null ? "havefollow" : "eachfollow";
    }

    static boolean inBlacklist(Store store, int uid, int blackUid) {
        return findPair(store, "blacklists", "uid", uid, "black_uid", blackUid) != null;
    }

    static String codeOf(JsonObject user) {
        return user.has("code") ? user.get("code").getAsString() : user.get("id").getAsString();
    }

    static JsonObject userByCode(Store store, String code) {
        JsonObject user = store.find("users", "code", code);
        JsonObject profile = store.find("t_users", "code", code);
        if (user == null && profile != null) {
            user = store.byId("users", profile.get("id").getAsInt());
        }
        return user != null ? user : store.find("users", "id", code);
    }

    private static JsonObject requireCode(Req req) throws ApiError {
        JsonObject user = userByCode(req.store, req.require("code"));
        if (user == null) {
            throw new ApiError(CODE_USER_NOT_EXIST, "用户不存在");
        }
        return user;
    }

    private static JsonObject requireUser(Store store, int id) throws ApiError {
        JsonObject user = store.byId("users", id);
        if (user == null) {
            throw new ApiError(CODE_USER_NOT_EXIST, "用户不存在");
        }
        return user;
    }

    private static JsonObject findPair(Store store, String table, String f1, int v1, String f2, int v2) {
        for (JsonElement e : store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(f1).getAsInt() == v1 && o.get(f2).getAsInt() == v2) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- notices, groups, freshmen

    private static void registerNotices(StubServer s) {
        s.api("Group", "sysNotices", req -> {
            int uid = req.userId();
            JsonArray notices = new JsonArray();
            JsonArray table = req.store.table("notices");
            for (int i = table.size() - 1; i >= 0; i--) {
                JsonObject o = table.get(i).getAsJsonObject();
                if (o.get("incepter_id").getAsInt() == uid) {
                    JsonObject notice = noticeToApi(req.store, o);
                    notice.addProperty("rel_type", o.get("rel_type").getAsInt());
                    notice.addProperty("relevancy", o.get("relevancy").getAsString());
                    notice.addProperty("incepter_id", uid);
                    notice.addProperty("title", o.get("title").getAsString());
                    notice.addProperty("body", o.has("body") ? o.get("body").getAsString() : "");
                    notices.add(notice);
                }
            }
            return notices;
        });

        // the requests to join the organisations the user administers
        s.api("Group", "freshmanNotices", req -> {
            int uid = req.userId();
            JsonArray notices = new JsonArray();
            for (JsonElement e : req.store.table("freshman_notices")) {
                JsonObject o = e.getAsJsonObject();
                if (isAdmin(req.store.byId("organizations", o.get("org_id").getAsInt()), uid)) {
                    notices.add(noticeToApi(req.store, o));
                }
            }
            return notices;
        });

        s.api("Group", "agreeApplication", req -> {
            JsonObject group = requireGroupAdmin(req);
            int applicant = requireUser(req.store, req.getInt("uid", 0)).get("id").getAsInt();
            addMember(group, applicant);
            removeNotices(req.store, REL_TYPE_GROUP_APPLY, group, applicant);
            return null;
        });

        s.api("Group", "disagreeApplication", req -> {
            JsonObject group = requireGroupAdmin(req);
            removeNotices(req.store, REL_TYPE_GROUP_APPLY, group, req.getInt("uid", 0));
            return null;
        });

        s.api("Group", "agreeInvitation", req -> {
            JsonObject notice = requireNotice(req, REL_TYPE_GROUP_INVITE);
            JsonObject group = req.store.byId("groups", notice.get("relevancy").getAsInt());
            if (group == null) {
                throw new ApiError("群不存在");
            }
            addMember(group, req.userId());
            req.store.remove("notices", notice.get("id").getAsInt());
            return null;
        });

        s.api("Group", "disagreeInvitation", req -> {
            req.store.remove("notices", requireNotice(req, REL_TYPE_GROUP_INVITE).get("id").getAsInt());
            return null;
        });

        s.api("OrganizationApi", "agreeFreshman", req -> {
            JsonObject notice = requireFreshman(req);
            JsonArray orgs = req.store.byId("users", notice.get("sender_id").getAsInt()).getAsJsonArray("orgs");
            if (!orgs.contains(notice.get("org_id"))) {
                orgs.add(notice.get("org_id").getAsInt());
            }
            req.store.remove("freshman_notices", notice.get("id").getAsInt());
            return null;
        });

        s.api("OrganizationApi", "disagreeFreshman", req -> {
            req.store.remove("freshman_notices", requireFreshman(req).get("id").getAsInt());
            return null;
        });
    }

    private static void addNotice(Store store, int incepterId, int senderId, int relType, String relevancy,
                                  int orgId, String title) {
        JsonObject notice = new JsonObject();
        notice.addProperty("incepter_id", incepterId);
        notice.addProperty("sender_id", senderId);
        notice.addProperty("rel_type", relType);
        notice.addProperty("relevancy", relevancy);
        notice.addProperty("org_id", orgId);
        notice.addProperty("title", title);
        notice.addProperty("ctime", System.currentTimeMillis() / 1000);
        store.insert("notices", notice);
    }

    /** The fields of a notice that models FreshmanNotice and SysNotice share. */
    private static JsonObject noticeToApi(Store store, JsonObject row) {
        JsonObject sender = store.byId("users", row.get("sender_id").getAsInt());
        JsonObject org = store.byId("organizations", row.get("org_id").getAsInt());
        JsonObject notice = new JsonObject();
        notice.addProperty("id", row.get("id").getAsInt());
        notice.addProperty("org_id", row.get("org_id").getAsInt());
        notice.addProperty("org_name", org == null ? "" : org.get("name").getAsString());
        notice.addProperty("sender_id", sender.get("id").getAsInt());
        notice.addProperty("sender_name", sender.get("truename").getAsString());
        notice.addProperty("sender_face", sender.get("face").getAsString());
        notice.addProperty("mobile", sender.get("mobile").getAsString());
        notice.addProperty("send_time", row.get("ctime").getAsLong());
        return notice;
    }

    private static JsonObject requireGroupAdmin(Req req) throws ApiError {
        int uid = req.userId();
        JsonObject group = req.store.byId("groups", req.getInt("group_id", 0));
        if (group == null) {
            throw new ApiError("群不存在");
        }
        if (!isAdmin(group, uid)) {
            throw new ApiError("你不是该群的管理员");
        }
        return group;
    }

    private static JsonObject requireNotice(Req req, int relType) throws ApiError {
        JsonObject notice = req.store.byId("notices", req.getInt("notice_id", 0));
        if (notice == null || notice.get("incepter_id").getAsInt() != req.userId()
                || notice.get("rel_type").getAsInt() != relType) {
            throw new ApiError("通知不存在");
        }
        return notice;
    }

    private static JsonObject requireFreshman(Req req) throws ApiError {
        int orgId = req.getInt("org_id", 0);
        if (!isAdmin(req.store.byId("organizations", orgId), req.userId())) {
            throw new ApiError("你不是该组织的管理员");
        }
        for (JsonElement e : req.store.table("freshman_notices")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("org_id").getAsInt() == orgId && o.get("sender_id").getAsInt() == req.getInt("uid", 0)) {
                return o;
            }
        }
        throw new ApiError("请求不存在");
    }

    private static boolean isAdmin(JsonObject groupOrOrg, int uid) {
        if (groupOrOrg == null || !groupOrOrg.has("admin_ids")) {
            return false;
        }
        for (JsonElement e : groupOrOrg.getAsJsonArray("admin_ids")) {
            if (e.getAsInt() == uid) {
                return true;
            }
        }
        return false;
    }

    private static void addMember(JsonObject group, int uid) {
        JsonArray members = group.getAsJsonArray("member_ids");
        for (JsonElement e : members) {
            if (e.getAsInt() == uid) {
                return;
            }
        }
        members.add(uid);
    }

    /** Removes the user's notices of this type about the group sent to its admins. */
    private static void removeNotices(Store store, int relType, JsonObject group, int senderId) {
        JsonArray table = store.table("notices");
        for (int i = table.size() - 1; i >= 0; i--) {
            JsonObject o = table.get(i).getAsJsonObject();
            if (o.get("rel_type").getAsInt() == relType && o.get("sender_id").getAsInt() == senderId
                    && o.get("relevancy").getAsString().equals(group.get("id").getAsString())) {
                table.remove(i);
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
