package stubserver.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import stubserver.StubServer;
import stubserver.StubServer.ApiError;

/**
 * Scanned codes (api/biz/ScanCodeBiz, "ScanCodeApi") and the open authorisation of web apps
 * (dsbridge/biz/OpenAuthBiz, "OpenAuthApi").
 * "process" reads a code the way the app's handlers expect ({"action", "parameter"}): a 3DES code of
 * the app is read in plain first (WalletModule.des3Decode); "ZY:TCH:" codes name their action, my QR
 * ("ixvaren://user/{code}") browses a profile, a web address opens it, anything else is plain text.
 * Tables (seed/webscan.json): open_clients {id, client_id, secret, org_id} (a web app's signature is
 * the SHA-1 hex of "noncestr={n}&timestamp={t}&url={u}&secret={secret}"), auth_codes {id, code,
 * user_id, org_id}, qr_logins {id, sid, user_id (0 until a user confirms)}.
 * Pages: /talnetec/qrlogin (a new web sign-in code, or ?sid= its state) and /talnetec/webscan/page
 * (a page that calls the app's page bridge and dsbridge APIs).
 */
public final class WebScanModule {

    static final String[] ACTIONS = {"ZY:TCH:PLAN_TEXT:", "ZY:TCH:OPEN_WEB:", "ZY:TCH:QR_LOGIN:",
            "ZY:TCH:BROWSE_PROFILE:", "ZY:TCH:IMMU:FRESHMAN:", "ZY:TCH:MEETING_SIGN:", "ZY:TCH:FRESHMAN:",
            "ZY:TCH:IMMU:PAY:"};
    static final String MY_QR_PREFIX = "ixvaren://user/";

    private WebScanModule() {
    }

    public static void register(StubServer s) {
        s.api("ScanCodeApi", "process", req -> {
            req.user();
            String code = req.require("qr_code");
            String plain = WalletModule.des3Decode(code);
            return process(plain != null ? plain : code);
        });

        s.api("ScanCodeApi", "qr_login", req -> {
            JsonObject login = req.store.find("qr_logins", "sid", req.require("parameter"));
            if (login == null) {
                throw new ApiError("二维码已失效，请刷新网页后重试");
            }
            if (login.get("user_id").getAsInt() != 0) {
                throw new ApiError("该二维码已被使用");
            }
            login.addProperty("user_id", req.userId());
            return null;
        });

        s.api("ScanCodeApi", "meeting_sign", req -> {
            int me = req.userId();
            JsonObject meeting = req.store.byId("meetings", req.getInt("parameter", 0));
            if (meeting == null) {
                throw new ApiError("会议不存在");
            }
            boolean member = false;
            for (JsonElement id : meeting.getAsJsonArray("member_ids")) {
                member |= id.getAsInt() == me;
            }
            if (!member) {
                throw new ApiError("你不是该会议的成员");
            }
            JsonObject state = null;
            for (JsonElement e : req.store.table("meeting_states")) {
                JsonObject st = e.getAsJsonObject();
                if (st.get("serviceid").getAsInt() == meeting.get("id").getAsInt() && st.get("uid").getAsInt() == me) {
                    state = st;
                }
            }
            if (state == null) {
                state = new JsonObject();
                state.addProperty("serviceid", meeting.get("id").getAsInt());
                state.addProperty("uid", me);
                state.addProperty("is_join_in", 0);
                req.store.insert("meeting_states", state);
            }
            state.addProperty("is_sign_in", 1);
            return null;
        });

        // a web app's signature: answers the name of its organisation
        s.api("OpenAuthApi", "checkSign", req -> {
            JsonObject client = req.store.find("open_clients", "client_id", req.require("client_id"));
            if (client == null || client.get("org_id").getAsInt() != req.getInt("org_id", 0)) {
                throw new ApiError("应用不存在");
            }
            String expected = sha1("noncestr=" + req.get("noncestr") + "&timestamp=" + req.get("timestamp")
                    + "&url=" + req.get("url") + "&secret=" + client.get("secret").getAsString());
            if (!expected.equalsIgnoreCase(req.require("signature"))) {
                throw new ApiError("签名校验失败");
            }
            return req.store.byId("organizations", client.get("org_id").getAsInt()).get("name").getAsString();
        });

        // a one-time code by which a web app learns who the user is (see the page below)
        s.api("OpenAuthApi", "requestAuthCode", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
            row.addProperty("user_id", req.userId());
            row.addProperty("org_id", req.getInt("org_id", 0));
            req.store.insert("auth_codes", row);
            JsonObject out = new JsonObject();
            out.addProperty("code", row.get("code").getAsString());
            return out;
        });

        s.route("/talnetec/qrlogin", (req, ex) -> {
            if (req.get("sid") != null) {
                JsonObject login = s.store.find("qr_logins", "sid", req.get("sid"));
                StubServer.sendJson(ex, 200, login == null ? "{}" : login.toString());
                return;
            }
            JsonObject login = new JsonObject();
            login.addProperty("sid", UUID.randomUUID().toString().replace("-", ""));
            login.addProperty("user_id", 0);
            s.store.insert("qr_logins", login);
            page(ex, "<h3>扫码登录</h3><pre>ZY:TCH:QR_LOGIN:" + login.get("sid").getAsString() + "</pre>");
        });

        s.route("/talnetec/webscan/page", (req, ex) -> {
            JsonObject user = null;
            JsonObject code = req.headers.get("Ixvaren-Auth-Code") == null ? null
                    : s.store.find("auth_codes", "code", req.headers.get("Ixvaren-Auth-Code"));
            if (code != null) {
                user = s.store.byId("users", code.get("user_id").getAsInt());
                s.store.remove("auth_codes", code.get("id").getAsInt());
            } else if (req.headers.get("access-token") != null) {
                user = s.store.userByToken(req.headers.get("access-token"));
            }
            StringBuilder html = new StringBuilder("<h3>")
                    .append(user == null ? "未登录" : "你好，" + user.get(user.has("truename") ? "truename" : "username").getAsString())
                    .append("</h3><script>function ds(m,d,cb){_dsbridge.call(m,JSON.stringify({data:d,_dscbstub:cb}));}"
                            + "function show(r){document.getElementById('out').innerText=JSON.stringify(r);}</script>");
            String[][] native_ = {{"用户信息", "show(nativePageListener.getUserInfo())"},
                    {"定位", "nativePageListener.getLocation('show')"}, {"扫码", "nativePageListener.openScan('show')"},
                    {"打开文档", "nativePageListener.openDocument('" + s.base() + "talnetec/webscan/page','说明')"},
                    {"私信", "nativePageListener.messageTo('2','李四')"}, {"课表", "nativePageListener.openTimetable('1',1)"},
                    {"关闭", "nativePageListener.close()"}, {"退出登录", "nativePageListener.logout()"},
                    {"dsbridge 用户信息", "ds('user.getUserInfo',{},'show')"},
                    {"dsbridge 授权码", "ds('requestAuthCode',{},'show')"}, {"dsbridge 扫码", "ds('scan',{},'show')"},
                    {"dsbridge 关闭", "ds('closeWebview',{},'show')"}};
            for (String[] b : native_) {
                html.append("<p><button onclick=\"").append(b[1]).append("\">").append(b[0]).append("</button></p>");
            }
            page(ex, html.append("<pre id=\"out\"></pre>").toString());
        });
    }

    static JsonObject process(String text) {
        JsonObject out = new JsonObject();
        String action = "ZY:TCH:PLAN_TEXT:";
        String parameter = text;
        if (text.startsWith("ZY:TCH:")) {
            action = null;
            for (String a : ACTIONS) {
                if (text.startsWith(a) && (action == null || a.length() > action.length())) {
                    action = a;
                }
            }
            if (action == null) {
                action = text.substring(0, text.lastIndexOf(':') + 1);
            }
            parameter = text.substring(action.length());
        } else if (text.startsWith(MY_QR_PREFIX)) {
            action = "ZY:TCH:BROWSE_PROFILE:";
            parameter = text.substring(MY_QR_PREFIX.length());
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            action = "ZY:TCH:OPEN_WEB:";
        }
        out.addProperty("action", action);
        out.addProperty("parameter", parameter);
        return out;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void page(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        StubServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
