package stubserver.modules;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;
import stubserver.Users;

/** The app server's "UserApi" module (api/biz/UserBiz) and the version description. */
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

        // the latest version (table "version", one row); the app's server and the public one
        StubServer.Route version = (req, ex) -> StubServer.send(ex, 200, "application/json; charset=utf-8",
                StubServer.GSON.toJson(s.store.table("version").get(0)).getBytes(StandardCharsets.UTF_8));
        s.route("/talnetec//version.php", version);
        s.route("/talnetec/version.php", version);
        s.route("/public/version.json", version);
    }
}
