package stubserver.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.Users;

/**
 * The app server's "UserApi" module (api/biz/UserBiz) and the version description. A user's
 * detail carries the counts and the requester's relation to them (MyModule's tables); uploaded
 * avatars are kept in memory and served under /talnetec/upload/face/.
 */
public final class UserApiModule {

    private UserApiModule() {
    }

    public static void register(StubServer s) {
        // the OP access token (issued by the OP sign-in stand-in) for an app token of the same user
        s.api("UserApi", "getTalnetecToken", req -> {
            JsonObject user = req.store.userByToken(req.require("op_access_token"));
            if (user == null) {
                throw new StubServer.ApiError("10011", "授权失败");
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", req.store.issueToken(user.get("id").getAsInt()));
            token.addProperty("expires_in", 7200);
            return token;
        });
        s.api("UserApi", "user_info", req -> Users.toApi(req.store, req.user()));

        s.api("UserApi", "detail", req -> {
            JsonObject me = req.user();
            JsonObject row = me;
            if (req.getInt("user_id", 0) != 0) {
                row = req.store.byId("users", req.getInt("user_id", 0));
            } else if (req.get("code") != null) {
                row = MyModule.userByCode(req.store, req.get("code"));
            }
            if (row == null) {
                throw new StubServer.ApiError("00001", "用户不存在");
            }
            JsonObject detail = new JsonObject();
            detail.add("user", detailOf(req.store, row, me.get("id").getAsInt()));
            return detail;
        });

        // only the fields sent are changed (the app leaves out empty values); the name is the shown
        // one (truename), the account stays
        s.api("UserApi", "update", req -> {
            JsonObject user = req.user();
            String[][] fields = {{"user_name", "truename"}, {"email", "email"}, {"mood", "mood"},
                    {"province", "province"}, {"city", "city"}, {"birthday", "birthday"}, {"zdybh", "zdybh"},
                    {"zdy", "zdy"}, {"bzrbh", "bzrbh"}, {"bzr", "bzr"}};
            for (String[] f : fields) {
                if (req.get(f[0]) != null) {
                    user.addProperty(f[1], req.get(f[0]));
                }
            }
            if (req.get("sex") != null) {
                user.addProperty("sex", req.getInt("sex", 0));
            }
            return null;
        });

        final Map<String, byte[]> faces = new ConcurrentHashMap<String, byte[]>();
        s.api("UserApi", "updateFace", req -> {
            JsonObject user = req.user();
            StubServer.Upload file = req.files.get("Filedata");
            if (file == null) {
                throw new StubServer.ApiError("缺少参数: Filedata");
            }
            String name = user.get("id").getAsInt() + "_" + (faces.size() + 1) + ".jpg";
            faces.put(name, file.data);
            String url = s.base() + "talnetec/upload/face/" + name;
            user.addProperty("face", url);
            return url;
        });
        s.route("/talnetec/upload/face/", (req, ex) -> {
            byte[] data = faces.get(req.path.substring("/talnetec/upload/face/".length()));
            if (data == null) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(ex, 200, "image/jpeg", data);
            }
        });

        // the code sent to the mobile by TrustApp/sendMobileVerify (type bind)
        s.api("UserApi", "bind_mobile", req -> {
            JsonObject user = req.user();
            String mobile = req.require("identity");
            MyModule.useVerifyCode(req.store, mobile, "bind", req.require("verify"));
            JsonObject owner = req.store.find("users", "mobile", mobile);
            if (owner != null && owner != user) {
                throw new StubServer.ApiError("00014", "手机号已存在");
            }
            user.addProperty("mobile", mobile);
            return null;
        });

        s.api("UserApi", "modifyPassword", req -> {
            req.user().addProperty("password", req.require("user_secret"));
            return true;
        });

        // the user as the OP platform knows them (its profile page is /op/user/info/{id})
        s.api("UserApi", "getOpenUserInfo", req -> {
            req.user();
            JsonObject row = req.getInt("user_id", 0) != 0 ? req.store.byId("users", req.getInt("user_id", 0))
                    : MyModule.userByCode(req.store, req.get("user_code"));
            if (row == null) {
                throw new StubServer.ApiError("00001", "用户不存在");
            }
            JsonObject op = new JsonObject();
            op.addProperty("id", row.get("id").getAsString());
            op.addProperty("name", row.get("truename").getAsString());
            return op;
        });

        // the latest version (table "version", one row); the app's server and the public one
        StubServer.Route version = (req, ex) -> StubServer.send(ex, 200, "application/json; charset=utf-8",
                StubServer.GSON.toJson(s.store.table("version").get(0)).getBytes(StandardCharsets.UTF_8));
        s.route("/talnetec//version.php", version);
        s.route("/talnetec/version.php", version);
        s.route("/public/version.json", version);
    }

    /**
     * A user as model User reads it in a detail: with the student/staff code, the counts of weibos,
     * followings, followers and favourites, and whether the requester follows or blacklisted them.
     */
    static JsonObject detailOf(Store store, JsonObject row, int requesterId) {
        JsonObject user = Users.toApi(store, row);
        int id = row.get("id").getAsInt();
        user.addProperty("code", MyModule.codeOf(row));
        user.addProperty("miniNum", count(store, MyModule.WEIBO_TABLE, "uid", id));
        user.addProperty("following", count(store, "follows", "uid", id));
        user.addProperty("follower", count(store, "follows", "fid", id));
        user.addProperty("fav", count(store, MyModule.FAVORITE_TABLE, "uid", id));
        user.addProperty("is_follow", MyModule.followState(store, requesterId, id));
        user.addProperty("is_black", MyModule.inBlacklist(store, requesterId, id) ? 1 : 0);
        return user;
    }

    private static int count(Store store, String table, String field, int value) {
        int n = 0;
        for (JsonElement e : store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsInt() == value) {
                n++;
            }
        }
        return n;
    }
}
