/*
 * Runs an authorisation-code sign-in whose one-time codes live in a map shared by the authorize
 * and access_token routes and guarded by synchronizing on that map. A POST to authorize looks the
 * account up by username, then by mobile, and checks the password. It then stores a random code
 * with the user id and client_id, and redirects to redirect_uri with that code added to the query.
 * Exchanging the code removes it from the map, so it works only once, and a store token is issued
 * only when the client_id matches the one the code was given to. The check_token and app-list
 * routes answer 10005 when the access_token is unknown to the store. The bind-mobile page sends or
 * checks a "bind" verify code under the store lock before it writes the new mobile onto the
 * token's user.
 */
package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import stubserver.Store;
import stubserver.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the OP sign-in service (op_server_host = base + "op/"): an OAuth-style
 * authorisation-code login. The login page checks account (username or mobile) and password
 * against the store's "users" and redirects to redirect_uri?code=ONE_TIME_CODE; the code is
 * exchanged once for an access token (the store's tokens, which the app's API also accepts);
 * check_token and app/list answer 10005 for a token the store does not know. Its 修改手机号 page
 * changes the signed-in user's mobile with a code sent to the new one.
 * Replies are the wrapper {"code","msg","data"}.
 */
public final class OpModule {

    private static final String CODE_TOKEN_INVALID = "10005";

    /** A code issued by the login page: the user and the client it was issued to. */
    private static final class Grant {
        final int userId;
        final String clientId;

        Grant(int userId, String clientId) {
            this.userId = userId;
            this.clientId = clientId;
        }
    }

    public static void register(final StubServer s) {
        final Map<String, Grant> grants = new HashMap<String, Grant>();

        s.route("/op/oauth/authorize", (req, ex) -> {
            if (!"POST".equals(req.method)) {
                sendPage(ex, "", "");
                return;
            }
            String account = req.get("account") == null ? "" : req.get("account").trim();
            JsonObject user = account.isEmpty() ? null : s.store.find("users", "username", account);
            if (user == null && !account.isEmpty()) {
                user = s.store.find("users", "mobile", account);
            }
            String redirectUri = req.get("redirect_uri");
            if (user == null || !user.get("password").getAsString().equals(req.get("password"))) {
                sendPage(ex, account, "账号或密码错误");
                return;
            }
            if (redirectUri == null || redirectUri.isEmpty()) {
                sendPage(ex, account, "缺少参数: redirect_uri");
                return;
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            synchronized (grants) {
                grants.put(code, new Grant(user.get("id").getAsInt(), req.get("client_id")));
            }
            StubServer.redirect(ex, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
        });

        s.route("/op/oauth/access_token", (req, ex) -> {
            Grant grant;
            synchronized (grants) {
                grant = grants.remove(String.valueOf(req.get("code")));
            }
            if (grant == null || grant.clientId == null || !grant.clientId.equals(req.get("client_id"))) {
                reply(ex, StubServer.CODE_FAILURE, "授权码无效", null);
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("access_token", s.store.issueToken(grant.userId));
            data.addProperty("expires_in", 7200);
            data.addProperty("user_id", grant.userId);
            reply(ex, StubServer.CODE_SUCCESS, "", data);
        });

        s.route("/op/oauth/check_token", (req, ex) -> {
            JsonObject user = userOf(s.store, req);
            if (user == null) {
                reply(ex, CODE_TOKEN_INVALID, "登录凭证过期", null);
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("user_id", user.get("id").getAsInt());
            reply(ex, StubServer.CODE_SUCCESS, "", data);
        });

        s.route("/op/app/list", (req, ex) -> {
            if (userOf(s.store, req) == null) {
                reply(ex, CODE_TOKEN_INVALID, "登录凭证过期", null);
                return;
            }
            JsonArray apps = new JsonArray();
            for (JsonElement e : s.store.table("op_apps")) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                // seeded urls are relative to the server
                app.addProperty("url", s.base() + app.get("url").getAsString());
                apps.add(app);
            }
            reply(ex, StubServer.CODE_SUCCESS, "", apps);
        });

        // an OP app's page, opened with ?access_token=... (OPAppService.processUrl)
        s.route("/op/apps/", (req, ex) -> {
            JsonObject app = null;
            try {
                app = s.store.byId("op_apps", Integer.parseInt(req.path.substring("/op/apps/".length())));
            } catch (NumberFormatException e) {
            }
            JsonObject user = userOf(s.store, req);
            if (app == null) {
                StubServer.send(ex, 404, "text/plain", ("not found: " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = escape(app.get("name").getAsString());
            sendHtml(ex, "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                    + "</h3><p>" + (user == null ? "未登录" : escape(user.get("truename").getAsString())) + "</p></body></html>");
        });

        // 修改手机号 (MyDetailInfoActivity: op_server_host + "/auth/user/bind_mobile"), opened with the
        // header access-token; its form keeps the token and posts back here: action "send" sends a
        // code to the mobile as TrustApp/sendMobileVerify (type bind) does, action "bind" checks it and
        // stores the mobile on the user, as UserApi/bind_mobile does
        s.route("/op//auth/user/bind_mobile", (req, ex) -> {
            String token = req.get("access_token") != null ? req.get("access_token") : req.headers.get("access-token");
            String mobile = req.get("mobile") == null ? "" : req.get("mobile").trim();
            String note = "";
            synchronized (s.store) {
                JsonObject user = token == null ? null : s.store.userByToken(token);
                if (user == null) {
                    sendHtml(ex, "<html><head><meta charset=\"utf-8\"><title>修改手机号</title></head><body><p>未登录</p></body></html>");
                    return;
                }
                if ("send".equals(req.get("action"))) {
                    if (mobile.isEmpty()) {
                        note = "请输入手机号";
                    } else {
                        MyModule.sendVerifyCode(s.store, mobile, "bind");
                        note = "验证码已发送";
                    }
                } else if ("bind".equals(req.get("action"))) {
                    JsonObject owner = s.store.find("users", "mobile", mobile);
                    try {
                        MyModule.useVerifyCode(s.store, mobile, "bind", String.valueOf(req.get("verify")));
                        if (owner != null && owner != user) {
                            note = "手机号已存在";
                        } else {
                            user.addProperty("mobile", mobile);
                            note = "手机号已修改";
                        }
                    } catch (StubServer.ApiError e) {
                        note = e.getMessage();
                    }
                }
                if (mobile.isEmpty() && user.has("mobile")) {
                    mobile = user.get("mobile").getAsString();
                }
            }
            sendHtml(ex, "<html><head><meta charset=\"utf-8\"><title>修改手机号</title></head><body>"
                    + "<form method=\"post\"><input type=\"hidden\" name=\"access_token\" value=\"" + escape(token) + "\">"
                    + "<p>手机号 <input type=\"text\" name=\"mobile\" value=\"" + escape(mobile) + "\"> "
                    + "<button type=\"submit\" name=\"action\" value=\"send\">获取验证码</button></p>"
                    + "<p>验证码 <input type=\"text\" name=\"verify\"></p>"
                    + (note.isEmpty() ? "" : "<p class=\"note\">" + escape(note) + "</p>")
                    + "<p><button type=\"submit\" name=\"action\" value=\"bind\">确定</button></p></form></body></html>");
        });
    }

    private static JsonObject userOf(Store store, StubServer.Req req) {
        String token = req.get("access_token");
        return token == null ? null : store.userByToken(token);
    }

    private static void reply(HttpExchange ex, String code, String msg, Object data) throws IOException {
        StubServer.sendJson(ex, 200, StubServer.reply(code, msg, data));
    }

    /** The login form; it posts back to the same address (query kept), fields account and password. */
    private static void sendPage(HttpExchange ex, String account, String error) throws IOException {
        sendHtml(ex, "<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                + "<form method=\"post\">"
                + "<p>账号 <input type=\"text\" name=\"account\" value=\"" + escape(account) + "\"></p>"
                + "<p>密码 <input type=\"password\" name=\"password\"></p>"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<p><input type=\"submit\" value=\"登录\"></p></form></body></html>");
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
