/*
 * Serves a newsfeed from the store's tables "newsfeed_channels", "newsfeed_articles" and
 * "newsfeed_comments" through four "NewsfeedApi" actions and two plain routes. An article list
 * keeps only the requested channel's rows and turns each one into its API form with picture URLs
 * and a comment count. Style-1 rows are gathered into a single headline item with id 0, which is
 * sent only on page 1. The other rows are sorted pinned first, then by descending id, and sliced
 * by page and count. The detail route raises the stored article's view_count under the store lock
 * and builds the HTML page from the article and its newest-first comments. The picture route
 * answers any name with a 160x120 PNG, filled with one of five colours picked from the name's
 * hash.
 */
package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

/**
 * The newsfeed host (R.string.newsfeed_server_host, path /newsfeed/): the "NewsfeedApi" module of
 * ui/newsfeed/biz/NewsfeedBiz1 (channels: table "newsfeed_channels", articles: "newsfeed_articles",
 * their comments: "newsfeed_comments"), the article page .../NewsfeedApi/articleDetail/articleId/{id}/...
 * that WebNewsfeedActivity shows (each view counts), and the articles' pictures (plain colour
 * rectangles, one colour a picture name).
 */
public final class NewsfeedModule {

    private static final String DETAIL_PAGE = "/newsfeed/index.php/Api/NewsfeedApi/articleDetail/";
    private static final String PICS = "/newsfeed/pics/";
    private static final Color[] PIC_COLORS = {new Color(0x42A5F5), new Color(0x66BB6A), new Color(0xFFA726),
            new Color(0xAB47BC), new Color(0xEF5350)};

    private NewsfeedModule() {
    }

    public static void register(StubServer s) {
        s.api("NewsfeedApi", "channelList", req -> req.store.table("newsfeed_channels"));

        // one page of a channel's articles, pinned ones first, then the newest; page 1 starts with
        // one style-1 item that carries the channel's headlines (style 1 articles) for the banner
        s.api("NewsfeedApi", "articleList", req -> {
            int channelId = req.getInt("channel_id", 0);
            int page = Math.max(1, req.getInt("page", 1));
            int count = req.getInt("count", 20);
            JsonArray headerlines = new JsonArray();
            List<JsonObject> articles = new ArrayList<JsonObject>();
            for (JsonElement e : req.store.table("newsfeed_articles")) {
                JsonObject article = e.getAsJsonObject();
                if (article.get("channel_id").getAsInt() != channelId) {
                    continue;
                }
                if (article.get("style").getAsInt() == 1) {
                    headerlines.add(articleToApi(s, req.store, article));
                } else {
                    articles.add(articleToApi(s, req.store, article));
                }
            }
            articles.sort(Comparator.comparing((JsonObject a) -> -a.get("is_up").getAsInt())
                    .thenComparing(a -> -a.get("id").getAsInt()));
            JsonArray result = new JsonArray();
            if (page == 1 && headerlines.size() > 0) {
                JsonObject headerline = new JsonObject();
                headerline.addProperty("id", 0);
                headerline.addProperty("style", 1);
                headerline.add("headerline_list", headerlines);
                result.add(headerline);
            }
            for (int i = (page - 1) * count; i < Math.min(articles.size(), page * count); i++) {
                result.add(articles.get(i));
            }
            return result;
        });

        s.api("NewsfeedApi", "publishComment", req -> {
            JsonObject article = requireArticle(req, req.getInt("article_id", 0));
            JsonObject comment = new JsonObject();
            comment.addProperty("article_id", article.get("id").getAsInt());
            comment.addProperty("user_code", req.get("user_code") == null ? "" : req.get("user_code"));
            comment.addProperty("user_name", req.require("user_name"));
            comment.addProperty("face", req.get("face") == null ? "" : req.get("face"));
            comment.addProperty("content", req.require("content"));
            comment.addProperty("ctime", System.currentTimeMillis() / 1000);
            return commentToApi(req.store, req.store.insert("newsfeed_comments", comment));
        });

        // one page of an article's comments, newest first
        s.api("NewsfeedApi", "commentList", req -> {
            int articleId = requireArticle(req, req.getInt("article_id", 0)).get("id").getAsInt();
            int page = Math.max(1, req.getInt("page", 1));
            int count = req.getInt("count", 20);
            List<JsonObject> comments = commentsOf(req.store, articleId);
            JsonArray result = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(comments.size(), page * count); i++) {
                result.add(commentToApi(req.store, comments.get(i)));
            }
            return result;
        });

        s.route(DETAIL_PAGE, (req, ex) -> {
            String[] parts = req.path.substring(DETAIL_PAGE.length()).split("/");
            String page = null;
            synchronized (s.store) {
                for (int i = 0; i + 1 < parts.length; i += 2) {
                    JsonObject article = "articleId".equals(parts[i]) && parts[i + 1].matches("\\d+")
                            ? s.store.byId("newsfeed_articles", Integer.parseInt(parts[i + 1])) : null;
                    if (article != null) {
                        page = articlePage(s.store, article);
                    }
                }
            }
            if (page == null) {
                StubServer.send(ex, 404, "text/plain; charset=utf-8", "文章不存在".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });

        s.route(PICS, (req, ex) -> {
            String name = req.path.substring(PICS.length());
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(PIC_COLORS[Math.abs(name.hashCode()) % PIC_COLORS.length]);
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.send(ex, 200, "image/png", png.toByteArray());
        });
    }

    private static JsonObject requireArticle(Req req, int id) throws ApiError {
        JsonObject article = req.store.byId("newsfeed_articles", id);
        if (article == null) {
            throw new ApiError("文章不存在");
        }
        return article;
    }

    /** An article as model Newsfeed reads it: pictures as URLs, its comment count. */
    private static JsonObject articleToApi(StubServer s, Store store, JsonObject row) {
        JsonObject article = row.deepCopy();
        JsonArray pics = new JsonArray();
        for (JsonElement pic : row.getAsJsonArray("pics")) {
            pics.add(s.base() + PICS.substring(1) + pic.getAsString());
        }
        article.add("pics", pics);
        article.addProperty("is_up", row.has("is_up") ? row.get("is_up").getAsInt() : 0);
        article.addProperty("comment_count", commentsOf(store, row.get("id").getAsInt()).size());
        return article;
    }

    private static List<JsonObject> commentsOf(Store store, int articleId) {
        List<JsonObject> comments = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("newsfeed_comments")) {
            if (e.getAsJsonObject().get("article_id").getAsInt() == articleId) {
                comments.add(e.getAsJsonObject());
            }
        }
        comments.sort(Comparator.comparing((JsonObject c) -> -c.get("id").getAsInt()));
        return comments;
    }

    /** A comment as model Comment reads it; uid is the user of the sent code or name, else 0. */
    private static JsonObject commentToApi(Store store, JsonObject row) {
        String code = row.get("user_code").getAsString();
        JsonObject user = code.isEmpty() ? null : store.find("users", "code", code);
        if (user == null) {
            user = store.find("users", "truename", row.get("user_name").getAsString());
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", row.get("id").getAsInt());
        comment.addProperty("uid", user == null ? 0 : user.get("id").getAsInt());
        comment.addProperty("uname", row.get("user_name").getAsString());
        comment.addProperty("face", row.get("face").getAsString());
        comment.addProperty("content", row.get("content").getAsString());
        comment.addProperty("timestamp", row.get("ctime").getAsLong());
        return comment;
    }

    /** The article page; counts the view. postCommentCallback(comment) adds a comment the app sent. */
    private static String articlePage(Store store, JsonObject article) {
        int views = article.get("view_count").getAsInt() + 1;
        article.addProperty("view_count", views);
        List<JsonObject> comments = commentsOf(store, article.get("id").getAsInt());
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><title>").append(escape(article.get("title").getAsString()))
                .append("</title><script>function postCommentCallback(c){var li=document.createElement('li');")
                .append("li.textContent=c.uname+'：'+c.content;var ul=document.getElementById('comments');")
                .append("ul.insertBefore(li,ul.firstChild);}</script></head><body><h2>")
                .append(escape(article.get("title").getAsString())).append("</h2><p>").append(views).append("阅读 ")
                .append(comments.size()).append("评论</p><p>").append(escape(article.get("summary").getAsString()))
                .append("</p><ul id=\"comments\">");
        for (JsonObject comment : comments) {
            html.append("<li>").append(escape(comment.get("user_name").getAsString())).append("：")
                    .append(escape(comment.get("content").getAsString())).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
