package com.talnetec.ixvaren.ui.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.ixvaren.TestSupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The other user of a conversation, played by the stand-in: calls the server's API over HTTP with
 * his own token, as his app would.
 */
public final class OtherUser {

    private final String token;

    public OtherUser(int uid) throws Exception {
        token = TestSupport.server().store.issueToken(uid);
    }

    /** Posts PersonalLetter/action with key, value, ... and answers the reply's data. */
    public JsonObject call(String action, String... params) throws Exception {
        return callApi("PersonalLetter", action, params);
    }

    /** Posts module/action with key, value, ... and answers the reply's data when it is an object. */
    public JsonObject callApi(String module, String action, String... params) throws Exception {
        StringBuilder body = new StringBuilder("access_token=" + token);
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:18080/talnetec/index.php/Api/" + module + "/" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(readAll(is), StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
        }
    }

    private static byte[] readAll(InputStream is) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
