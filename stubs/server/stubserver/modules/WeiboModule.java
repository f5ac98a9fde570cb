package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

/**
 * The feed's "WeiboApi" module (api/biz/WeiboBiz) and "CommonApi/upload_voice" (api/biz/ApiBiz).
 * Weibos of the organisations are table "weibos" (forward_of: the weibo forwarded, transpond_id: the
 * original one; type_data as the app's model reads it; is_top for card weibos), their comments
 * "weibo_comments", likes "weibo_likes", topics "topics" (by category; a new #topic# in a published
 * weibo is added). Uploaded pictures, videos and voices are table "uploads", served under
 * /talnetec/upload/. Followed users are MyModule's table "follows". "OrganizationApi/share" shares an
 * app's item (AppTabModule's "supply_demands") to organisations as a weibo pointing at it.
 */
public final class WeiboModule {

    private static final int PAGE = 20;
    private static final int TEXT_MAX_COUNT = 10000;
    private static final String UPLOAD = "/talnetec/upload/";

    private WeiboModule() {
    }

    public static void register(StubServer s) {
        registerFeed(s);
        registerActions(s);
        registerPublish(s);
        registerTopics(s);

        s.api("WeiboApi", "contacts", req -> {
            int orgId = requireMember(req, req.getInt("company_id", 0));
            JsonArray list = new JsonArray();
            for (JsonElement e : req.store.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (contains(u.getAsJsonArray("orgs"), orgId)) {
                    list.add(employee(u, orgId));
                }
            }
            return list;
        });

        s.api("WeiboApi", "upload_pic", req -> uploadPic(req, "pic"));
        s.api("WeiboApi", "upload_video", req -> {
            String name = saveUpload(req, "video");
            JsonObject video = new JsonObject();
            video.addProperty("type", "video");
            video.addProperty("attach_id", name);
            video.addProperty("file_name", req.files.values().iterator().next().fileName);
            video.addProperty("url", name);
            video.addProperty("thumb_url", name);
            return video;
        });
        s.api("CommonApi", "upload_voice", req -> {
            String name = saveUpload(req, "voice");
            JsonObject voice = new JsonObject();
            voice.addProperty("url", name);
            voice.addProperty("file_name", req.files.values().iterator().next().fileName);
            return voice;
        });
        s.route(UPLOAD, (req, ex) -> {
            JsonObject file = s.store.find("uploads", "name", req.path.substring(UPLOAD.length()));
            if (file == null) {
                StubServer.send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, str(file, "content_type"), Base64.getDecoder().decode(str(file, "data")));
        });
    }

    // ---------------------------------------------------------------- feeds and detail

    private static void registerFeed(StubServer s) {
        // an organisation's weibos: cards (is_top) first, then the newest; the page after a given weibo
        s.api("WeiboApi", "org_weibos", req -> {
            int me = req.userId();
            int orgId = requireMember(req, req.getInt("company_id", 0));
            List<JsonObject> rows = req.store.rows("weibos", w -> w.get("company_id").getAsInt() == orgId);
            rows.sort(Comparator.comparing((JsonObject w) -> -w.get("is_top").getAsInt())
                    .thenComparing(w -> -w.get("id").getAsInt()));
            return page(req, rows, me);
        });

        // weibos of the users I follow, and my own, newest first
        s.api("WeiboApi", "friends_weibos", req -> {
            int me = req.userId();
            List<Integer> uids = new ArrayList<Integer>();
            uids.add(me);
            for (JsonElement e : req.store.table("follows")) {
                if (e.getAsJsonObject().get("uid").getAsInt() == me) {
                    uids.add(e.getAsJsonObject().get("fid").getAsInt());
                }
            }
            return page(req, newest(req.store, w -> uids.contains(w.get("uid").getAsInt())), me);
        });

        s.api("WeiboApi", "topic_weibos", req -> {
            String topic = req.require("topic");
            return page(req, newest(req.store, w -> str(w, "content").contains(topic)), req.userId());
        });

        s.api("WeiboApi", "detail", req -> toApi(req.store, requireWeibo(req), req.userId()));

        // a user's weibos, newest first
        s.api("WeiboApi", "user_weibos", req -> {
            int uid = req.getInt("uid", 0);
            return page(req, newest(req.store, w -> w.get("uid").getAsInt() == uid), req.userId());
        });

        // the weibos I favourited (MyModule's table "weibo_favorites": uid, weibo_id), newest first
        s.api("WeiboApi", "favorites", req -> {
            int me = req.userId();
            List<Integer> ids = new ArrayList<Integer>();
            for (JsonElement e : req.store.table(MyModule.FAVORITE_TABLE)) {
                if (e.getAsJsonObject().get("uid").getAsInt() == me) {
                    ids.add(e.getAsJsonObject().get("weibo_id").getAsInt());
                }
            }
            return page(req, newest(req.store, w -> ids.contains(w.get("id").getAsInt())), me);
        });

        s.api("WeiboApi", "forwards", req -> {
            int weiboId = requireWeibo(req).get("id").getAsInt();
            return page(req, newest(req.store, w -> w.get("forward_of").getAsInt() == weiboId), req.userId());
        });

        s.api("WeiboApi", "comments", req -> {
            req.userId();
            int weiboId = requireWeibo(req).get("id").getAsInt();
            int maxId = req.getInt("max_id", 0);
            JsonArray list = new JsonArray();
            for (JsonObject c : req.store.rows("weibo_comments", c -> c.get("weibo_id").getAsInt() == weiboId
                    && (maxId <= 0 || c.get("id").getAsInt() < maxId))) {
                list.add(commentToApi(req.store, c));
            }
            return reversedPage(list);
        });

        s.api("WeiboApi", "likes", req -> {
            req.userId();
            int weiboId = requireWeibo(req).get("id").getAsInt();
            int page = Math.max(1, req.getInt("page", 1));
            List<JsonObject> likes = req.store.rows("weibo_likes", l -> l.get("weibo_id").getAsInt() == weiboId);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(likes.size(), page * PAGE); i++) {
                JsonObject user = req.store.byId("users", likes.get(i).get("uid").getAsInt());
                JsonObject like = new JsonObject();
                like.addProperty("uid", user.get("id").getAsInt());
                like.addProperty("uname", str(user, "truename"));
                like.addProperty("face", str(user, "face"));
                list.add(like);
            }
            return list;
        });
    }

    // ---------------------------------------------------------------- like, delete, transfer

    private static void registerActions(StubServer s) {
        s.api("WeiboApi", "like", req -> {
            int me = req.userId();
            int weiboId = requireWeibo(req).get("id").getAsInt();
            if (findLike(req.store, weiboId, me) == null) {
                JsonObject like = new JsonObject();
                like.addProperty("weibo_id", weiboId);
                like.addProperty("uid", me);
                req.store.insert("weibo_likes", like);
            }
            return null;
        });

        s.api("WeiboApi", "unlike", req -> {
            int me = req.userId();
            JsonObject like = findLike(req.store, requireWeibo(req).get("id").getAsInt(), me);
            if (like != null) {
                req.store.remove("weibo_likes", like.get("id").getAsInt());
            }
            return null;
        });

        // the author or an administrator of its organisation
        s.api("WeiboApi", "delete", req -> {
            JsonObject weibo = requireWeibo(req);
            if (!canManage(req.store, weibo, req.userId())) {
                throw new ApiError("没有权限删除这条微博");
            }
            int weiboId = weibo.get("id").getAsInt();
            req.store.remove("weibos", weiboId);
            for (JsonObject c : req.store.rows("weibo_comments", c -> c.get("weibo_id").getAsInt() == weiboId)) {
                req.store.remove("weibo_comments", c.get("id").getAsInt());
            }
            for (JsonObject l : req.store.rows("weibo_likes", l -> l.get("weibo_id").getAsInt() == weiboId)) {
                req.store.remove("weibo_likes", l.get("id").getAsInt());
            }
            return null;
        });

        // the comment's author, the weibo's author or an administrator of its organisation
        s.api("WeiboApi", "delete_comment", req -> {
            int me = req.userId();
            JsonObject comment = req.store.byId("weibo_comments", req.getInt("comment_id", 0));
            if (comment == null) {
                throw new ApiError("评论不存在");
            }
            JsonObject weibo = req.store.byId("weibos", comment.get("weibo_id").getAsInt());
            if (comment.get("uid").getAsInt() != me && (weibo == null || !canManage(req.store, weibo, me))) {
                throw new ApiError("没有权限删除这条评论");
            }
            req.store.remove("weibo_comments", comment.get("id").getAsInt());
            return null;
        });

        s.api("WeiboApi", "transfer", req -> {
            JsonObject weibo = requireWeibo(req);
            if (!canManage(req.store, weibo, req.userId())) {
                throw new ApiError("没有权限转移这条微博");
            }
            weibo.addProperty("company_id", requireMember(req, req.getInt("company_id", 0)));
            return null;
        });
    }

    // ---------------------------------------------------------------- publish, forward, comment, share

    private static void registerPublish(StubServer s) {
        s.api("WeiboApi", "publish", req -> {
            int me = req.userId();
            int orgId = requireMember(req, req.getInt("company_id", 0));
            return toApi(req.store, newWeibo(req, me, orgId, 0), me);
        });

        s.api("WeiboApi", "share_to_orgs", req -> {
            int me = req.userId();
            String orgIds = req.require("org_ids");
            for (String id : orgIds.split(",")) {
                newWeibo(req, me, requireMember(req, Integer.parseInt(id.trim())), 0);
            }
            return null;
        });

        // share an app's item (a supply or demand) to organisations: a weibo pointing at it
        s.api("OrganizationApi", "share", req -> {
            int me = req.userId();
            JsonObject item = req.store.byId("supply_demands", req.getInt("app_item_id", 0));
            if (item == null) {
                throw new ApiError("分享的内容不存在");
            }
            int relType = item.get("type").getAsInt() == 2 ? 11 : 10;
            String comment = req.get("comment") == null ? "" : req.get("comment").trim();
            String summary = req.get("summary") == null ? "" : req.get("summary");
            for (String id : req.require("org_ids").split(",")) {
                int orgId = requireMember(req, Integer.parseInt(id.trim()));
                JsonObject weibo = new JsonObject();
                weibo.addProperty("uid", me);
                weibo.addProperty("company_id", orgId);
                weibo.addProperty("content", comment.isEmpty() ? summary : comment + "//" + summary);
                weibo.addProperty("ctime", System.currentTimeMillis() / 1000);
                weibo.addProperty("from", "");
                weibo.addProperty("is_top", 0);
                weibo.addProperty("forward_of", 0);
                weibo.addProperty("transpond_id", 0);
                weibo.addProperty("relevancy", item.get("id").getAsInt());
                weibo.addProperty("reltype", relType);
                JsonObject value = new JsonObject();
                value.addProperty("relevancy", item.get("id").getAsInt());
                value.addProperty("reltype", relType);
                JsonObject share = new JsonObject();
                share.addProperty("type", "share");
                share.add("value", value);
                JsonArray typeData = new JsonArray();
                typeData.add(share);
                weibo.add("type_data", typeData);
                req.store.insert("weibos", weibo);
            }
            return null;
        });

        // forward a weibo, with the same text as a comment on it when "comment" is 1
        s.api("WeiboApi", "forward", req -> {
            int me = req.userId();
            JsonObject forwarded = requireWeibo(req);
            JsonObject weibo = newWeibo(req, me, forwarded.get("company_id").getAsInt(), forwarded.get("id").getAsInt());
            JsonObject comment = null;
            if (req.getInt("comment", 0) == 1) {
                comment = newComment(req, me, forwarded, null);
            }
            return ctResult(req.store, weibo, comment, me);
        });

        // comment or reply, also forwarded to my weibos when "transpond" is 1
        s.api("WeiboApi", "comment", req -> {
            int me = req.userId();
            JsonObject weibo = requireWeibo(req);
            JsonObject voice = parseObject(req.get("voice"));
            if (empty(req.get("content")) && voice == null) {
                throw new ApiError("评论内容不能为空");
            }
            JsonObject comment = newComment(req, me, weibo, voice);
            JsonObject forward = null;
            if (req.getInt("transpond", 0) == 1) {
                forward = newWeibo(req, me, weibo.get("company_id").getAsInt(), weibo.get("id").getAsInt());
            }
            return ctResult(req.store, forward, comment, me);
        });
    }

    /**
     * A new weibo of the request's content and attachments; forwardOf is the weibo forwarded, or 0
     */
    private static JsonObject newWeibo(Req req, int me, int orgId, int forwardOf) throws ApiError {
        String content = req.get("content") == null ? "" : req.get("content").trim();
        if (content.length() > TEXT_MAX_COUNT) {
            throw new ApiError("内容超出了字数限制");
        }
        JsonArray typeData = new JsonArray();
        for (String key : new String[]{"pics", "files", "audios", "videos"}) {
            for (JsonElement e : parseArray(req.get(key))) {
                typeData.add(e);
            }
        }
        JsonObject voice = parseObject(req.get("voice"));
        if (voice != null) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "voice");
            item.add("value", voice);
            typeData.add(item);
        }
        for (JsonElement e : parseArray(req.get("cloud_files"))) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "cloud_file");
            item.addProperty("data", e.toString());
            typeData.add(item);
        }
        if (forwardOf == 0 && content.isEmpty() && typeData.size() == 0) {
            throw new ApiError("微博内容不能为空");
        }

        JsonObject weibo = new JsonObject();
        weibo.addProperty("uid", me);
        weibo.addProperty("company_id", orgId);
        weibo.addProperty("content", content);
        weibo.addProperty("ctime", System.currentTimeMillis() / 1000);
        weibo.addProperty("from", req.get("from") == null ? "" : req.get("from"));
        weibo.add("type_data", typeData);
        weibo.addProperty("is_top", 0);
        weibo.addProperty("forward_of", forwardOf);
        if (forwardOf > 0) {
            JsonObject forwarded = req.store.byId("weibos", forwardOf);
            int original = forwarded.get("transpond_id").getAsInt();
            weibo.addProperty("transpond_id", original > 0 ? original : forwardOf);
        } else {
            weibo.addProperty("transpond_id", 0);
        }
        req.store.insert("weibos", weibo);
        addTopics(req.store, content, me);
        return weibo;
    }

    private static JsonObject newComment(Req req, int me, JsonObject weibo, JsonObject voice) {
        JsonObject comment = new JsonObject();
        comment.addProperty("weibo_id", weibo.get("id").getAsInt());
        comment.addProperty("uid", me);
        comment.addProperty("content", req.get("content") == null ? "" : req.get("content").trim());
        comment.addProperty("ctime", System.currentTimeMillis() / 1000);
        int replyId = req.getInt("reply_comment_id", 0);
        JsonObject replied = replyId > 0 ? req.store.byId("weibo_comments", replyId) : null;
        comment.addProperty("reply_comment_id", replied == null ? 0 : replyId);
        comment.addProperty("reply_uid", replied == null ? 0 : replied.get("uid").getAsInt());
        JsonArray typeData = new JsonArray();
        if (voice != null) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "voice");
            item.add("value", voice);
            typeData.add(item);
        }
        comment.add("type_data", typeData);
        return req.store.insert("weibo_comments", comment);
    }

    private static JsonObject ctResult(Store store, JsonObject weibo, JsonObject comment, int me) {
        JsonObject result = new JsonObject();
        result.add("weibo", weibo == null ? null : toApi(store, weibo, me));
        result.add("comment", comment == null ? null : commentToApi(store, comment));
        return result;
    }

    // ---------------------------------------------------------------- topics

    private static void registerTopics(StubServer s) {
        // topics by their number of weibos in the organisation, with the latest of those weibos
        s.api("WeiboApi", "hot_topics", req -> {
            req.userId();
            int orgId = req.getInt("company_id", 0);
            int page = Math.max(1, req.getInt("page", 1));
            int count = req.getInt("count", PAGE);
            List<JsonObject> topics = hotTopics(req.store, w -> w.get("company_id").getAsInt() == orgId);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(topics.size(), page * count); i++) {
                list.add(topics.get(i));
            }
            return list;
        });

        s.api("WeiboApi", "simple_hot_topics", req -> {
            req.userId();
            JsonArray list = new JsonArray();
            for (JsonObject topic : hotTopics(req.store, w -> true)) {
                if (list.size() < 6 && topic.get("count").getAsInt() > 0) {
                    JsonObject simple = new JsonObject();
                    simple.addProperty("name", str(topic, "name"));
                    list.add(simple);
                }
            }
            return list;
        });

        // every topic under its category
        s.api("WeiboApi", "topics", req -> {
            req.userId();
            Map<String, List<String>> byCategory = new LinkedHashMap<String, List<String>>();
            for (JsonElement e : req.store.table("topics")) {
                JsonObject t = e.getAsJsonObject();
                byCategory.computeIfAbsent(str(t, "category"), k -> new ArrayList<String>()).add(str(t, "name"));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, List<String>> e : byCategory.entrySet()) {
                JsonObject category = new JsonObject();
                category.addProperty("name", e.getKey());
                category.addProperty("is_category", true);
                list.add(category);
                for (String name : e.getValue()) {
                    JsonObject topic = new JsonObject();
                    topic.addProperty("name", name);
                    list.add(topic);
                }
            }
            return list;
        });
    }

    private static List<JsonObject> hotTopics(Store store, Predicate<JsonObject> weiboFilter) {
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("topics")) {
            JsonObject t = e.getAsJsonObject();
            String tag = "#" + str(t, "name") + "#";
            List<JsonObject> weibos = newest(store, w -> weiboFilter.test(w) && str(w, "content").contains(tag));
            JsonObject maker = store.byId("users", t.get("maker_uid").getAsInt());
            JsonObject topic = new JsonObject();
            topic.addProperty("name", str(t, "name"));
            topic.addProperty("count", weibos.size());
            topic.addProperty("weibo_content", weibos.isEmpty() ? "" : str(weibos.get(0), "content"));
            topic.addProperty("maker_name", maker == null ? "" : str(maker, "truename"));
            topics.add(topic);
        }
        topics.sort(Comparator.comparing((JsonObject t) -> -t.get("count").getAsInt()));
        return topics;
    }

    private static void addTopics(Store store, String content, int me) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#\\s]+)#").matcher(content);
        while (m.find()) {
            if (store.find("topics", "name", m.group(1)) == null) {
                JsonObject topic = new JsonObject();
                topic.addProperty("name", m.group(1));
                topic.addProperty("category", "新话题");
                topic.addProperty("maker_uid", me);
                store.insert("topics", topic);
            }
        }
    }

    // ---------------------------------------------------------------- the app's shapes

    /** A weibo as the app's model Weibo reads it, for the viewer me */
    static JsonObject toApi(Store store, JsonObject row, int me) {
        int id = row.get("id").getAsInt();
        JsonObject user = store.byId("users", row.get("uid").getAsInt());
        JsonObject org = store.byId("organizations", row.get("company_id").getAsInt());
        JsonObject w = new JsonObject();
        w.addProperty("weibo_id", id);
        w.addProperty("uid", row.get("uid").getAsInt());
        w.addProperty("uname", str(user, "truename"));
        w.addProperty("face", str(user, "face"));
        w.addProperty("content", str(row, "content"));
        w.addProperty("timestamp", row.get("ctime").getAsLong());
        w.addProperty("from", str(row, "from"));
        w.addProperty("comment", store.rows("weibo_comments", c -> c.get("weibo_id").getAsInt() == id).size());
        w.addProperty("transpond_count", store.rows("weibos", f -> f.get("forward_of").getAsInt() == id).size());
        w.addProperty("likes", store.rows("weibo_likes", l -> l.get("weibo_id").getAsInt() == id).size());
        w.addProperty("has_like", findLike(store, id, me) == null ? 0 : 1);
        w.addProperty("company_id", row.get("company_id").getAsInt());
        w.addProperty("org_name", org == null ? "" : str(org, "name"));
        w.addProperty("is_top", row.get("is_top").getAsInt());
        w.addProperty("is_read", 1);
        int transpondId = row.get("transpond_id").getAsInt();
        w.addProperty("transpond_id", transpondId);
        JsonObject original = transpondId > 0 ? store.byId("weibos", transpondId) : null;
        w.add("transpond", original == null ? null : toApi(store, original, me));
        w.addProperty("transpond_has_del", transpondId > 0 && original == null ? 1 : 0);
        w.addProperty("relevancy", row.has("relevancy") ? row.get("relevancy").getAsInt() : 0);
        w.addProperty("reltype", row.has("reltype") ? row.get("reltype").getAsInt() : 0);
        w.add("type_data", row.get("type_data"));
        return w;
    }

    private static JsonObject commentToApi(Store store, JsonObject row) {
        JsonObject user = store.byId("users", row.get("uid").getAsInt());
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", row.get("id").getAsInt());
        c.addProperty("weibo_id", row.get("weibo_id").getAsInt());
        c.addProperty("uid", row.get("uid").getAsInt());
        c.addProperty("uname", str(user, "truename"));
        c.addProperty("face", str(user, "face"));
        c.addProperty("content", str(row, "content"));
        c.addProperty("timestamp", row.get("ctime").getAsLong());
        c.addProperty("reply_comment_id", row.get("reply_comment_id").getAsInt());
        c.addProperty("reply_uid", row.get("reply_uid").getAsInt());
        c.add("type_data", row.get("type_data"));
        return c;
    }

    /** A member as the app's model Employee reads it */
    private static JsonObject employee(JsonObject user, int orgId) {
        String username = str(user, "username");
        JsonObject e = new JsonObject();
        e.addProperty("id", user.get("id").getAsInt());
        e.addProperty("code", MyModule.codeOf(user));
        e.addProperty("username", str(user, "truename"));
        e.addProperty("email", str(user, "email"));
        e.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : 0);
        e.addProperty("py", username.substring(0, 1) + "|" + username + "|" + str(user, "truename"));
        e.addProperty("mobile", str(user, "mobile"));
        e.addProperty("face", str(user, "face"));
        e.addProperty("company_id", orgId);
        e.addProperty("dept_id", 0);
        e.addProperty("dept_name", "");
        return e;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The page after the weibo max_id in this order (is_top says it was a card), or the page "page"
     */
    private static JsonArray page(Req req, List<JsonObject> ordered, int me) {
        int maxId = req.getInt("max_id", 0);
        int start = (Math.max(1, req.getInt("page", 1)) - 1) * PAGE;
        if (maxId > 0) {
            // right after that weibo; when it is gone, from the first older one that is not a card
            start = -1;
            for (int i = 0; i < ordered.size() && start < 0; i++) {
                if (ordered.get(i).get("id").getAsInt() == maxId) {
                    start = i + 1;
                }
            }
            for (int i = 0; i < ordered.size() && start < 0; i++) {
                JsonObject w = ordered.get(i);
                if (w.get("is_top").getAsInt() == 0 && w.get("id").getAsInt() < maxId) {
                    start = i;
                }
            }
            if (start < 0) {
                start = ordered.size();
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(ordered.size(), start + PAGE); i++) {
            list.add(toApi(req.store, ordered.get(i), me));
        }
        return list;
    }

    private static JsonArray reversedPage(JsonArray oldestFirst) {
        JsonArray list = new JsonArray();
        for (int i = oldestFirst.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            list.add(oldestFirst.get(i));
        }
        return list;
    }

    private static List<JsonObject> newest(Store store, Predicate<JsonObject> filter) {
        List<JsonObject> list = store.rows("weibos", filter);
        list.sort(Comparator.comparing((JsonObject w) -> -w.get("id").getAsInt()));
        return list;
    }

    private static JsonObject requireWeibo(Req req) throws ApiError {
        JsonObject weibo = req.store.byId("weibos", req.getInt("weibo_id", 0));
        if (weibo == null) {
            throw new ApiError("微博不存在");
        }
        return weibo;
    }

    /** The organisation's id, when the requester is one of its members */
    private static int requireMember(Req req, int orgId) throws ApiError {
        JsonObject user = req.user();
        if (!contains(user.getAsJsonArray("orgs"), orgId)) {
            throw new ApiError("你不是该组织的成员");
        }
        return orgId;
    }

    private static boolean canManage(Store store, JsonObject weibo, int me) {
        if (weibo.get("uid").getAsInt() == me) {
            return true;
        }
        JsonObject org = store.byId("organizations", weibo.get("company_id").getAsInt());
        return org != null && contains(org.getAsJsonArray("admin_ids"), me);
    }

    private static boolean contains(JsonArray ids, int id) {
        if (ids != null) {
            for (JsonElement e : ids) {
                if (e.getAsInt() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject findLike(Store store, int weiboId, int uid) {
        List<JsonObject> likes = store.rows("weibo_likes",
                l -> l.get("weibo_id").getAsInt() == weiboId && l.get("uid").getAsInt() == uid);
        return likes.isEmpty() ? null : likes.get(0);
    }

    /** An uploaded picture, kept and served under /talnetec/upload/{kind}/..., as model AttachPic reads it */
    static JsonObject uploadPic(Req req, String kind) throws ApiError {
        String name = saveUpload(req, kind);
        JsonObject pic = new JsonObject();
        pic.addProperty("type", "image");
        pic.addProperty("attach_id", name);
        pic.addProperty("file_name", req.files.values().iterator().next().fileName);
        pic.addProperty("picurl", name);
        pic.addProperty("thumbmiddleurl", name);
        pic.addProperty("thumburl", name);
        return pic;
    }

    private static String saveUpload(Req req, String kind) throws ApiError {
        if (req.files.isEmpty()) {
            throw new ApiError("没有上传文件");
        }
        req.userId();
        StubServer.Upload upload = req.files.values().iterator().next();
        JsonObject file = new JsonObject();
        file.addProperty("content_type", upload.contentType == null ? "application/octet-stream" : upload.contentType);
        file.addProperty("data", Base64.getEncoder().encodeToString(upload.data));
        req.store.insert("uploads", file);
        String name = kind + "/" + file.get("id").getAsInt() + "_" + upload.fileName;
        file.addProperty("name", name);
        return name;
    }

    private static JsonArray parseArray(String json) throws ApiError {
        if (empty(json)) {
            return new JsonArray();
        }
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError("附件格式错误");
        }
    }

    /** The voice object; none when empty or "[]", as the app sends for no voice */
    private static JsonObject parseObject(String json) throws ApiError {
        if (empty(json)) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonArray() && e.getAsJsonArray().size() == 0 ? null : e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("语音格式错误");
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
    }
}
