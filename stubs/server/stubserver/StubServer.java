package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app names (the OP sign-in service, the app's API, newsfeed,
 * teaching, cloud disk, education). One HTTP server on 127.0.0.1:PORT; the app's server string
 * resources point at it with a path prefix each. It keeps what the app sends in {@link Store} and
 * answers from it. API calls ".../index.php/Api/{Module}/{action}" answer the app's reply wrapper
 * {"code":"00000","msg":"","data":...}; other paths are plain routes (pages, files).
 *
 * Run as a program: java stubserver.StubServer [port]; tests call {@link #start(int)}.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String CODE_SUCCESS = "00000";
    public static final String CODE_FAILURE = "09999";
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One API action: returns the reply's data (any object Gson can write, or null). */
    public interface Action {
        Object handle(Req req) throws ApiError;
    }

    /** A raw route: writes its own answer. */
    public interface Route {
        void handle(Req req, HttpExchange exchange) throws IOException;
    }

    /** A failed API call: answered as {"code":code,"msg":msg,"data":null}. */
    public static class ApiError extends Exception {
        public final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }

        public ApiError(String msg) {
            this(CODE_FAILURE, msg);
        }
    }

    /** A request: form/query parameters, headers, uploaded files. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        public byte[] body;
        public Store store;

        public String get(String name) {
            return params.get(name);
        }

        public String require(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError("缺少参数: " + name);
            }
            return v;
        }

        public int getInt(String name, int def) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the access token sent as parameter or header; ApiError "10005" if none. */
        public JsonObject user() throws ApiError {
            String token = params.get("access_token");
            if (token == null) {
                token = headers.get("access_token");
            }
            if (token == null) {
                token = headers.get("Authorization");
            }
            JsonObject user = token == null ? null : store.userByToken(token);
            if (user == null) {
                throw new ApiError("10005", "登录凭证过期");
            }
            return user;
        }

        public int userId() throws ApiError {
            return user().get("id").getAsInt();
        }
    }

    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        public Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Action> actions = new TreeMap<String, Action>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    public final Store store;
    public final int port;
    private HttpServer http;

    public StubServer(int port, Store store) {
        this.port = port;
        this.store = store;
    }

    /** The base URL, e.g. http://127.0.0.1:18080/ */
    public String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void api(String module, String action, Action a) {
        actions.put(module + "/" + action, a);
    }

    public void route(String pathPrefix, Route r) {
        routes.put(pathPrefix, r);
    }

    /** Starts a server with the seed data and every module registered. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, Store.seeded());
        Modules.registerAll(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.createContext("/", server::dispatch);
        server.http.start();
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("stand-in server on " + server.base());
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req req = parse(ex);
            req.store = store;
            String path = req.path;
            String best = null;
            for (String prefix : routes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            int api = path.indexOf("/index.php/Api/");
            // a route registered for an API-like path (a page such as .../articleDetail/) wins
            if (api >= 0 && (best == null || !best.contains("/index.php/Api/"))) {
                String[] parts = path.substring(api + "/index.php/Api/".length()).split("/");
                Action action = parts.length >= 2 ? actions.get(parts[0] + "/" + parts[1]) : null;
                // path segments after the action are key/value pairs, e.g. .../articleId/5
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    req.params.put(parts[i], URLDecoder.decode(parts[i + 1], "UTF-8"));
                }
                if (action == null) {
                    sendJson(ex, 404, reply(CODE_FAILURE, "unknown action " + path, null));
                    return;
                }
                Object data;
                try {
                    synchronized (store) {
                        data = action.handle(req);
                    }
                } catch (ApiError e) {
                    sendJson(ex, 200, reply(e.code, e.getMessage(), null));
                    return;
                }
                sendJson(ex, 200, reply(CODE_SUCCESS, "", data));
                return;
            }
            if (best == null) {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            routes.get(best).handle(req, ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    public static String reply(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    public static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    public static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                req.headers.put(h.getKey(), h.getValue().get(0));
            }
        }
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        req.body = readAll(ex.getRequestBody());
        String type = req.headers.get("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(req.body, type, req.params, req.files);
        }
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
