package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Users;

/**
 * The App tab's modules: "AppApi" (the app list, table "apps"), "OrganizationApi" (groups: the
 * store's "organizations", a user's memberships are the "orgs" of the user row), "SupplyDemandApi"
 * (table "supply_demands"), "SquareApi" (comments on them, table "app_comments") and the home
 * headlines "UserApi/get_news" (table "headlines"). Web apps of the seed open pages under
 * /talnetec/webapp/.
 */
public final class AppTabModule {

    /** SupplyDemand.SupplyDemandType by value (1, 2) and SupplyDemandCategory by value (0..6) */
    private static final String[] SD_TYPES = {"", "SUPPLY", "DEMAND"};
    private static final String[] SD_CATEGORIES = {"DEFAULT", "PRODUCT", "SERVICE", "OTHER", "BOOK", "CLOTHES", "DIGITAL"};
    private static final int COMMENT_PAGE = 10;

    private AppTabModule() {
    }

    public static void register(StubServer s) {
        s.api("AppApi", "appListV1", req -> {
            req.user();
            JsonArray apps = new JsonArray();
            for (JsonObject row : sorted(req.store, "apps", r -> true, false)) {
                JsonObject app = row.deepCopy();
                app.addProperty("id", row.get("id").getAsString());
                apps.add(app);
            }
            return apps;
        });

        s.api("UserApi", "get_news", req -> {
            req.user();
            int sinceId = req.getInt("since_id", 0);
            return array(sorted(req.store, "headlines", r -> r.get("id").getAsInt() > sinceId, true));
        });

        registerOrganization(s);
        registerSupplyDemand(s);

        s.route("/talnetec/webapp/", (req, ex) -> {
            String name = req.path.substring("/talnetec/webapp/".length());
            StubServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><h3>"
                    + name.replace("<", "&lt;") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---------------------------------------------------------------- groups

    private static void registerOrganization(StubServer s) {
        s.api("OrganizationApi", "search", req -> {
            JsonObject user = req.user();
            String key = req.get("key") == null ? "" : req.get("key");
            int maxId = req.getInt("max_id", 0);
            boolean all = req.getInt("is_all", 1) == 1;
            int count = req.getInt("count", 20);
            JsonArray result = new JsonArray();
            for (JsonObject org : sorted(req.store, "organizations", o -> !isOfficial(o)
                    && (all || isMember(user, o.get("id").getAsInt()))
                    && o.get("name").getAsString().contains(key)
                    && (maxId <= 0 || o.get("id").getAsInt() < maxId), true)) {
                if (result.size() == count) {
                    break;
                }
                result.add(orgToApi(req.store, org, user));
            }
            return result;
        });

        s.api("OrganizationApi", "create", req -> {
            JsonObject user = req.user();
            int uid = user.get("id").getAsInt();
            JsonObject org = new JsonObject();
            org.addProperty("name", req.require("name"));
            org.addProperty("short_name", req.require("name"));
            org.addProperty("logo", "");
            org.addProperty("remark", req.get("remark") == null ? "" : req.get("remark"));
            org.addProperty("creator_id", uid);
            JsonArray admins = new JsonArray();
            admins.add(uid);
            org.add("admin_ids", admins);
            org.addProperty("is_official", 0);
            req.store.insert("organizations", org);
            orgsOf(user).add(org.get("id").getAsInt());
            return orgToApi(req.store, org, user);
        });

        s.api("OrganizationApi", "update", req -> {
            JsonObject user = req.user();
            JsonObject org = requireAdmin(req, user);
            org.addProperty("name", req.require("name"));
            org.addProperty("short_name", req.require("name"));
            org.addProperty("remark", req.get("remark") == null ? "" : req.get("remark"));
            return orgToApi(req.store, org, user);
        });

        s.api("OrganizationApi", "join", req -> {
            JsonObject user = req.user();
            JsonObject org = requireOrg(req);
            int orgId = org.get("id").getAsInt();
            if (!isMember(user, orgId)) {
                orgsOf(user).add(orgId);
            }
            return 1;
        });

        // the creator leaving dissolves the group (answer 2); anyone else just leaves (answer 1)
        s.api("OrganizationApi", "exit", req -> {
            JsonObject user = req.user();
            int uid = user.get("id").getAsInt();
            JsonObject org = requireOrg(req);
            int orgId = org.get("id").getAsInt();
            if (!isMember(user, orgId)) {
                throw new ApiError("你不在该群组中");
            }
            if (org.has("creator_id") && org.get("creator_id").getAsInt() == uid) {
                for (JsonElement u : req.store.table("users")) {
                    removeInt(orgsOf(u.getAsJsonObject()), orgId);
                }
                req.store.remove("organizations", orgId);
                return 2;
            }
            removeInt(orgsOf(user), orgId);
            removeInt(adminsOf(org), uid);
            return 1;
        });

        s.api("OrganizationApi", "updateMemberAdminLevel", req -> {
            JsonObject org = requireAdmin(req, req.user());
            JsonObject target = requireMember(req, org);
            int targetId = target.get("id").getAsInt();
            removeInt(adminsOf(org), targetId);
            if (req.getInt("admin_level", 0) == 1) {
                adminsOf(org).add(targetId);
            }
            return null;
        });

        s.api("OrganizationApi", "deleteMember", req -> {
            JsonObject org = requireAdmin(req, req.user());
            JsonObject target = requireMember(req, org);
            int targetId = target.get("id").getAsInt();
            if (org.has("creator_id") && org.get("creator_id").getAsInt() == targetId) {
                throw new ApiError("不能移除群组的创建者");
            }
            removeInt(orgsOf(target), org.get("id").getAsInt());
            removeInt(adminsOf(org), targetId);
            return null;
        });
    }

    private static boolean isOfficial(JsonObject org) {
        return org.has("is_official") && org.get("is_official").getAsInt() == 1;
    }

    private static JsonArray orgsOf(JsonObject user) {
        if (!user.has("orgs")) {
            user.add("orgs", new JsonArray());
        }
        return user.getAsJsonArray("orgs");
    }

    private static JsonArray adminsOf(JsonObject org) {
        if (!org.has("admin_ids")) {
            org.add("admin_ids", new JsonArray());
        }
        return org.getAsJsonArray("admin_ids");
    }

    private static boolean containsInt(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static void removeInt(JsonArray array, int value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsInt() == value) {
                array.remove(i);
            }
        }
    }

    private static boolean isMember(JsonObject user, int orgId) {
        return containsInt(orgsOf(user), orgId);
    }

    private static JsonObject requireOrg(Req req) throws ApiError {
        JsonObject org = req.store.byId("organizations", req.getInt("org_id", 0));
        if (org == null) {
            throw new ApiError("该群组不存在");
        }
        return org;
    }

    private static JsonObject requireAdmin(Req req, JsonObject user) throws ApiError {
        JsonObject org = requireOrg(req);
        if (!containsInt(adminsOf(org), user.get("id").getAsInt())) {
            throw new ApiError("你不是该群组的管理员");
        }
        return org;
    }

    private static JsonObject requireMember(Req req, JsonObject org) throws ApiError {
        JsonObject target = req.store.byId("users", req.getInt("uid", 0));
        if (target == null || !isMember(target, org.get("id").getAsInt())) {
            throw new ApiError("该用户不在群组中");
        }
        return target;
    }

    /** An organisation as model Organization reads it: the user's state (0 not joined, 1 joined), creator, members. */
    private static JsonObject orgToApi(Store store, JsonObject org, JsonObject user) {
        int orgId = org.get("id").getAsInt();
        JsonObject o = Users.orgToApi(org, user.get("id").getAsInt());
        o.addProperty("state", isMember(user, orgId) ? 1 : 0);
        JsonObject creator = org.has("creator_id") ? store.byId("users", org.get("creator_id").getAsInt()) : null;
        o.addProperty("creator_name", creator == null ? "" : creator.get("truename").getAsString());
        int members = 0;
        for (JsonElement u : store.table("users")) {
            if (isMember(u.getAsJsonObject(), orgId)) {
                members++;
            }
        }
        o.addProperty("member_count", members);
        return o;
    }

    // ---------------------------------------------------------------- supply and demand, comments

    private static void registerSupplyDemand(StubServer s) {
        s.api("SupplyDemandApi", "publish", req -> {
            int uid = req.userId();
            int type = req.getInt("type", 0);
            int category = req.getInt("category", 0);
            if (type != 1 && type != 2) {
                throw new ApiError("类型错误");
            }
            if (category <= 0 || category >= SD_CATEGORIES.length) {
                throw new ApiError("请选择分类");
            }
            if (req.get("content") == null || req.get("content").trim().isEmpty()) {
                throw new ApiError("请输入内容");
            }
            JsonObject row = new JsonObject();
            row.addProperty("type", type);
            row.addProperty("category", category);
            row.addProperty("creator", uid);
            row.addProperty("content", req.get("content"));
            row.addProperty("ctime", System.currentTimeMillis() / 1000L);
            row.add("attach_pics", parseArray(req.get("attach_pics")));
            row.add("attach_files", parseArray(req.get("attach_files")));
            req.store.insert("supply_demands", row);
            return sdToApi(req.store, row);
        });

        s.api("SupplyDemandApi", "list", req -> {
            req.user();
            int type = req.getInt("type", 1);
            int category = req.getInt("category", 0);
            int maxId = req.getInt("max_id", 0);
            int count = req.getInt("count", 20);
            JsonArray result = new JsonArray();
            for (JsonObject row : sorted(req.store, "supply_demands", r -> r.get("type").getAsInt() == type
                    && (category == 0 || r.get("category").getAsInt() == category)
                    && (maxId <= 0 || r.get("id").getAsInt() < maxId), true)) {
                if (result.size() == count) {
                    break;
                }
                result.add(sdToApi(req.store, row));
            }
            return result;
        });

        // a deleted (or unknown) record answers data null
        s.api("SupplyDemandApi", "detail", req -> {
            req.user();
            JsonObject row = supplyDemand(req.store, req.getInt("id", 0), req.getInt("app_type", 2));
            if (row == null) {
                return JsonNull.INSTANCE;
            }
            JsonObject info = new JsonObject();
            info.add("supply_demand", sdToApi(req.store, row));
            info.add("comment_info", commentPage(req.store, row, 0));
            return info;
        });

        s.api("SupplyDemandApi", "delete", req -> {
            JsonObject user = req.user();
            JsonObject row = req.store.byId("supply_demands", req.getInt("id", 0));
            if (row == null) {
                throw new ApiError("内容已被删除");
            }
            if (row.get("creator").getAsInt() != user.get("id").getAsInt() && !isSiteAdmin(req.store, user)) {
                throw new ApiError("没有权限删除");
            }
            for (JsonObject c : sorted(req.store, "app_comments", c -> isCommentOf(c, row), false)) {
                req.store.remove("app_comments", c.get("id").getAsInt());
            }
            req.store.remove("supply_demands", row.get("id").getAsInt());
            return null;
        });

        s.api("SquareApi", "comment", req -> {
            JsonObject user = req.user();
            int appType = req.getInt("app_type", 2);
            JsonObject row = supplyDemand(req.store, req.getInt("app_item_id", 0), appType);
            if (row == null) {
                throw new ApiError("内容已被删除");
            }
            if (req.get("content") == null || req.get("content").trim().isEmpty()) {
                throw new ApiError("请输入内容");
            }
            JsonObject c = new JsonObject();
            c.addProperty("app_type", appType);
            c.addProperty("app_item_id", row.get("id").getAsInt());
            c.addProperty("uid", user.get("id").getAsInt());
            c.addProperty("to_uid", req.getInt("to_uid", 0));
            c.addProperty("to_id", req.getInt("to_id", 0));
            c.addProperty("comment", req.get("content"));
            c.addProperty("ctime", System.currentTimeMillis() / 1000L);
            req.store.insert("app_comments", c);
            return commentToApi(req.store, c);
        });

        s.api("SquareApi", "commentList", req -> {
            req.user();
            JsonObject row = supplyDemand(req.store, req.getInt("app_item_id", 0), req.getInt("app_type", 2));
            if (row == null) {
                throw new ApiError("内容已被删除");
            }
            return commentPage(req.store, row, req.getInt("max_id", 0));
        });

        s.api("SquareApi", "deleteComment", req -> {
            JsonObject user = req.user();
            JsonObject c = req.store.byId("app_comments", req.getInt("id", 0));
            if (c == null) {
                throw new ApiError("评论已被删除");
            }
            if (c.get("uid").getAsInt() != user.get("id").getAsInt() && !isSiteAdmin(req.store, user)) {
                throw new ApiError("没有权限删除");
            }
            req.store.remove("app_comments", c.get("id").getAsInt());
            return null;
        });
    }

    private static boolean isSiteAdmin(Store store, JsonObject user) {
        return Users.adminLevel(store, user) == 1;
    }

    /** The record of that id whose type fits appType (2 supply, 3 demand), or null. */
    private static JsonObject supplyDemand(Store store, int id, int appType) {
        JsonObject row = store.byId("supply_demands", id);
        return row != null && row.get("type").getAsInt() == appType - 1 ? row : null;
    }

    private static boolean isCommentOf(JsonObject comment, JsonObject row) {
        return comment.get("app_item_id").getAsInt() == row.get("id").getAsInt()
                && comment.get("app_type").getAsInt() == row.get("type").getAsInt() + 1;
    }

    private static JsonArray parseArray(String json) throws ApiError {
        if (json == null || json.trim().isEmpty()) {
            return new JsonArray();
        }
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError("附件格式错误");
        }
    }

    /** A record as model SupplyDemand reads it: type and category by constant name, creator, comment count. */
    private static JsonObject sdToApi(Store store, JsonObject row) {
        JsonObject o = row.deepCopy();
        o.addProperty("type", SD_TYPES[row.get("type").getAsInt()]);
        o.addProperty("category", SD_CATEGORIES[row.get("category").getAsInt()]);
        JsonObject creator = store.byId("users", row.get("creator").getAsInt());
        o.addProperty("creator_name", creator == null ? "" : creator.get("truename").getAsString());
        o.addProperty("creator_face", creator == null ? "" : creator.get("face").getAsString());
        o.addProperty("title", "");
        o.addProperty("orglogo", "");
        o.addProperty("comment", sorted(store, "app_comments", c -> isCommentOf(c, row), false).size());
        return o;
    }

    /** {"comments": up to COMMENT_PAGE comments of the record with id below maxId (0: the newest)} */
    private static JsonObject commentPage(Store store, JsonObject row, int maxId) {
        JsonArray comments = new JsonArray();
        for (JsonObject c : sorted(store, "app_comments", c -> isCommentOf(c, row)
                && (maxId <= 0 || c.get("id").getAsInt() < maxId), true)) {
            if (comments.size() == COMMENT_PAGE) {
                break;
            }
            comments.add(commentToApi(store, c));
        }
        JsonObject page = new JsonObject();
        page.add("comments", comments);
        return page;
    }

    /** A comment as model AppComment reads it. */
    private static JsonObject commentToApi(Store store, JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("uid", c.get("uid"));
        JsonObject user = store.byId("users", c.get("uid").getAsInt());
        o.addProperty("uname", user == null ? "" : user.get("truename").getAsString());
        o.addProperty("uface", user == null ? "" : user.get("face").getAsString());
        o.add("comment", c.get("comment"));
        o.add("ctime", c.get("ctime"));
        o.add("type", c.get("app_type"));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** The rows of a table that match, by id (newest first when desc). */
    private static List<JsonObject> sorted(Store store, String table, Predicate<JsonObject> filter, boolean desc) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonElement e : store.table(table)) {
                if (filter.test(e.getAsJsonObject())) {
                    rows.add(e.getAsJsonObject());
                }
            }
        }
        Comparator<JsonObject> byId = Comparator.comparingInt(r -> r.get("id").getAsInt());
        rows.sort(desc ? byId.reversed() : byId);
        return rows;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }
}
