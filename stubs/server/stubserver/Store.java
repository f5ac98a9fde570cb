package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The stand-in server's data: named tables of JSON objects, seeded from the files in
 * stubs/server/seed/ (one file an area: demo users, organisations, ...), changed by what the app
 * sends. Kept in memory while the server runs. Every table row has an integer "id".
 */
public class Store {

    private final Map<String, JsonArray> tables = new HashMap<String, JsonArray>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();

    public static Store seeded() throws IOException {
        Store store = new Store();
        store.reset();
        return store;
    }

    /** Back to the seed data: every table reloaded, every token revoked. */
    public synchronized void reset() throws IOException {
        tables.clear();
        tokens.clear();
        File dir = new File(System.getProperty("stub.seed", "stubs/server/seed"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed folder " + dir.getAbsolutePath());
        }
        for (File seed : files) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                table(e.getKey()).addAll(e.getValue().deepCopy().getAsJsonArray());
            }
        }
    }

    public synchronized JsonArray table(String name) {
        JsonArray t = tables.get(name);
        if (t == null) {
            t = new JsonArray();
            tables.put(name, t);
        }
        return t;
    }

    /** The rows of the table that the filter accepts. */
    public synchronized List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : table(table)) {
            if (filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The first row whose field equals value (compared as strings), or null. */
    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull()
                    && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    public JsonObject byId(String table, int id) {
        return find(table, "id", id);
    }

    /** Adds the row with the next free id and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonElement e : table(table)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, int id) {
        JsonArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                t.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A new access token for the user. */
    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized void revokeTokens(int userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    public synchronized JsonObject userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : byId("users", id);
    }
}
