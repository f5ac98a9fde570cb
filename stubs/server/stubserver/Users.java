package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The user and organisation objects as the app's API answers them. */
public final class Users {

    private Users() {
    }

    /** A user as the app reads it (model User): stored fields less the password, orgs expanded. */
    public static JsonObject toApi(Store store, JsonObject row) {
        JsonObject user = row.deepCopy();
        user.remove("password");
        user.remove("orgs");
        // the app shows "username" as the user's name (as a weibo's uname); the row's is the account
        user.addProperty("username", name(row));
        // the user's code (学工号): the row's "code", else its id, as MyModule.codeOf
        if (!user.has("code")) {
            user.addProperty("code", row.get("id").getAsString());
        }
        user.addProperty("admin_level", adminLevel(store, row));
        JsonArray orgs = new JsonArray();
        if (row.has("orgs")) {
            for (JsonElement id : row.getAsJsonArray("orgs")) {
                JsonObject org = store.byId("organizations", id.getAsInt());
                if (org != null) {
                    orgs.add(orgToApi(org, row.get("id").getAsInt()));
                }
            }
        }
        user.add("org_list", orgs);
        return user;
    }

    /**
     * The user's "admin_level" as model User.isAdmin() reads it: 1 when he is among the admins of
     * his current organisation (default_org), else 0.
     */
    public static int adminLevel(Store store, JsonObject row) {
        JsonObject org = row.has("default_org") ? store.byId("organizations", row.get("default_org").getAsInt()) : null;
        if (org != null && org.has("admin_ids")) {
            for (JsonElement id : org.getAsJsonArray("admin_ids")) {
                if (id.getAsInt() == row.get("id").getAsInt()) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /** An organisation as the app reads it (model Organization), with the user's state in it. */
    public static JsonObject orgToApi(JsonObject org, int userId) {
        JsonObject o = org.deepCopy();
        JsonArray admins = new JsonArray();
        if (org.has("admin_ids")) {
            admins = org.getAsJsonArray("admin_ids");
        }
        o.add("admin_ids", admins);
        return o;
    }

    /** The user's name as the app shows it: the row's truename, else the account */
    public static String name(JsonObject row) {
        return row.has("truename") ? row.get("truename").getAsString() : row.get("username").getAsString();
    }

    /** The row of the user with this account (user name or mobile), or null. */
    public static JsonObject byAccount(Store store, String account) {
        JsonObject u = store.find("users", "username", account);
        return u != null ? u : store.find("users", "mobile", account);
    }
}
