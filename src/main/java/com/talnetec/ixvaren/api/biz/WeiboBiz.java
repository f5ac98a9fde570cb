/*
 * Wraps the "WeiboApi" module: each method sends an action name and key/value pairs through
 * BaseBiz.request, or posts a file with upload, and turns the returned JsonElement into models.
 * Weibo, Comment and Employee are built from org.json objects, so their elements are printed to
 * text and parsed again, and any JSONException is rethrown as ZYException. Liked users, topics and
 * uploads are mapped directly with Gson. Feeds page either by page number or by a maxId cursor.
 * The private parse helpers are shared by the list, detail, publish, forward and comment calls.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.CTResult;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.Topic;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.model.WeiboLikedUser;
import com.talnetec.ixvaren.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博（动态）相关的接口：组织与关注的人的微博、详情、赞、评论、转发、话题、发布、分享和转移，
 * 以及组织的通讯录和附件上传
 */
public class WeiboBiz extends BaseBiz {

    public static final String MODULE_WEIBO = "WeiboApi";

    /**
     * 当前组织的微博，第 page 页
     */
    public static List<BaseModel> retrieveWeibos(int page, String appId) throws BizFailure, ZYException {
        // Reads the current user's default organization at call time, so the feed follows the
        // organization set when it is called. This overload pages by number; the one below uses a
        // maxId cursor on the same action.
        return parseWeiboList(request(MODULE_WEIBO, "org_weibos",
                "company_id", App.getCurrentUser().getDefaultOrgId(), "page", page, "app_id", appId));
    }

    /**
     * 当前组织中 maxId 之后的微博；isTop 为 1 表示 maxId 是一条置顶的卡片微博
     */
    public static List<BaseModel> retrieveWeibos(int maxId, int isTop, String appId) throws BizFailure, ZYException {
        // Uses the same action as the page overload. The two overloads are told apart only by
        // parameter count, since both begin with an int.
        return parseWeiboList(request(MODULE_WEIBO, "org_weibos",
                "company_id", App.getCurrentUser().getDefaultOrgId(), "max_id", maxId, "is_top", isTop,
                "app_id", appId));
    }

    /**
     * 关注的人的微博，maxId 为 0 时从最新的开始
     */
    public static List<BaseModel> retrieveFriendsWeibos(int maxId, int isTop, String appId) throws BizFailure, ZYException {
        return parseWeiboList(request(MODULE_WEIBO, "friends_weibos", "max_id", maxId, "is_top", isTop,
                "app_id", appId));
    }

    /**
     * 带有话题（如 "#话题#"）的微博
     */
    public static List<BaseModel> retrieveTopicWeibos(String topic, int maxId) throws BizFailure, ZYException {
        return parseWeiboList(request(MODULE_WEIBO, "topic_weibos", "topic", topic, "max_id", maxId));
    }

    /**
     * 用户 uid 发布的微博，maxId 为 0 时从最新的开始
     */
    public static List<BaseModel> retrieveUserWeibos(int uid, int maxId) throws BizFailure, ZYException {
        return parseWeiboList(request(MODULE_WEIBO, "user_weibos", "uid", uid, "max_id", maxId));
    }

    /**
     * 当前用户收藏的微博，maxId 为 0 时从最新的开始
     */
    public static List<BaseModel> retrieveFavoriteWeibos(int maxId) throws BizFailure, ZYException {
        return parseWeiboList(request(MODULE_WEIBO, "favorites", "max_id", maxId));
    }

    public static Weibo getWeiboDetail(int weiboId) throws BizFailure, ZYException {
        // The reply must be a single JSON object. Anything else fails in the JSONObject parse and
        // surfaces as ZYException.
        return parseWeibo(request(MODULE_WEIBO, "detail", "weibo_id", weiboId));
    }

    public static void likeWeibo(int weiboId) throws BizFailure, ZYException {
        // Like and unlike read nothing back; the caller learns of failure only through the thrown
        // exceptions.
        request(MODULE_WEIBO, "like", "weibo_id", weiboId);
    }

    public static void unlikeWeibo(int weiboId) throws BizFailure, ZYException {
        request(MODULE_WEIBO, "unlike", "weibo_id", weiboId);
    }

    public static void deleteWeibo(int weiboId) throws BizFailure, ZYException {
        request(MODULE_WEIBO, "delete", "weibo_id", weiboId);
    }

    /**
     * 微博的评论，maxId 之前的（为 0 时从最新的开始）
     */
    public static List<BaseModel> retrieveComments(int weiboId, int maxId) throws BizFailure, ZYException {
        // An empty JSON array gives an empty list. A reply that is not an array makes
        // getAsJsonArray throw IllegalStateException, which is not wrapped.
        JsonElement data = request(MODULE_WEIBO, "comments", "weibo_id", weiboId, "max_id", maxId);
        List<BaseModel> list = new ArrayList<BaseModel>();
        try {
            for (JsonElement e : data.getAsJsonArray()) {
                // Comment takes an org.json object, so each Gson element is printed and re-parsed.
                // The first bad element aborts the whole list.
                list.add(new Comment(new JSONObject(e.toString())));
            }
        } catch (JSONException e) {
            throw new ZYException(e);
        }
        return list;
    }

    public static void deleteComment(int commentId) throws BizFailure, ZYException {
        request(MODULE_WEIBO, "delete_comment", "comment_id", commentId);
    }

    /**
     * 转发了这条微博的微博
     */
    public static List<BaseModel> retrieveTranspondWeibos(int weiboId, int maxId) throws BizFailure, ZYException {
        return parseWeiboList(request(MODULE_WEIBO, "forwards", "weibo_id", weiboId, "max_id", maxId));
    }

    public static List<BaseModel> retrieveLikedUsers(int weiboId, int page) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_WEIBO, "likes", "weibo_id", weiboId, "page", page);
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // WeiboLikedUser objects even though the method is declared to return List<BaseModel>.
        return new Gson().fromJson(data, new TypeToken<List<WeiboLikedUser>>() {
        }.getType());
    }

    /**
     * 组织的热门话题，按页
     */
    public static List<BaseModel> retrieveHotTopics(int orgId, int page, int count, String appId)
            throws BizFailure, ZYException {
        JsonElement data = request(MODULE_WEIBO, "hot_topics", "company_id", orgId, "page", page,
                "count", count, "app_id", appId);
        // Pages with both page and count. Gson builds the Topic objects from the reply array.
        return new Gson().fromJson(data, new TypeToken<List<Topic>>() {
        }.getType());
    }

    /**
     * 最热的几个话题，只有名称
     */
    public static List<BaseModel> retrieveSimpleHotTopics() throws BizFailure, ZYException {
        JsonElement data = request(MODULE_WEIBO, "simple_hot_topics");
        return new Gson().fromJson(data, new TypeToken<List<Topic>>() {
        }.getType());
    }

    /**
     * 可选的话题，按分类排列（分类也是一项，isCategory 为 true）
     */
    public static List<Topic> retrieveTopics() throws BizFailure, ZYException {
        JsonElement data = request(MODULE_WEIBO, "topics");
        return new Gson().fromJson(data, new TypeToken<List<Topic>>() {
        }.getType());
    }

    /**
     * 组织的通讯录
     */
    public static List<OrgStructNode> retrieveContacts(int orgId) throws BizFailure, ZYException {
        JsonElement data = request(MODULE_WEIBO, "contacts", "company_id", orgId);
        List<OrgStructNode> list = new ArrayList<OrgStructNode>();
        try {
            for (JsonElement e : data.getAsJsonArray()) {
                // Each employee is wrapped in its own OrgStructNode with the same false flag.
                // Entries keep the order the server lists them in.
                list.add(new OrgStructNode(false, new Employee(new JSONObject(e.toString()))));
            }
        } catch (JSONException e) {
            throw new ZYException(e);
        }
        return list;
    }

    /**
     * 上传一张图片，返回的附件带有服务器的描述（getJsonString），发布时放入图片数组
     */
    public static AddedAttachment uploadPic(File image) throws BizFailure, ZYException {
        // The file goes in the multipart field "Filedata" to the URL built for upload_pic. Gson
        // fills the typed fields, and the unchanged reply text is kept beside them.
        JsonElement data = upload(buildRequestUrl(MODULE_WEIBO, "upload_pic"), new FormFile(image, "Filedata"));
        AddedAttachment attachment = new Gson().fromJson(data, AddedAttachment.class);
        attachment.setJsonString(data.toString());
        return attachment;
    }

    public static AttachVideo uploadVideo(File video) throws BizFailure, ZYException {
        JsonElement data = upload(buildRequestUrl(MODULE_WEIBO, "upload_video"), new FormFile(video, "Filedata"));
        // setJsonString returns the attachment itself, so one expression stores the raw reply and
        // returns the same object.
        return new Gson().fromJson(data, AttachVideo.class).setJsonString(data.toString());
    }

    /**
     * 发布一条微博。各附加数据为 json 数组（语音为一个 json 对象），没有时为 "[]"
     */
    public static Weibo publishWeibo(int companyId, String content, String pics, String files, String audio,
                                     String audios, String videos, String cloudFiles) throws BizFailure, ZYException {
        // Every extra must already be JSON text, such as "[]" when empty. The single audio goes
        // under the key voice, "from" is always "Android", and the reply is parsed as the new
        // Weibo.
        return parseWeibo(request(MODULE_WEIBO, "publish", "company_id", companyId, "content", content,
                "pics", pics, "files", files, "voice", audio, "audios", audios, "videos", videos,
                "cloud_files", cloudFiles, "from", "Android"));
    }

    /**
     * 转发微博，comment 为 true 时同时评论原微博
     */
    public static CTResult forward(int companyId, int weiboId, Weibo tempWeibo, boolean comment)
            throws BizFailure, ZYException {
        // Only the content of tempWeibo is sent. The flag becomes 1 or 0, e.g. comment true sends
        // comment=1.
        return parseCTResult(request(MODULE_WEIBO, "forward", "company_id", companyId, "weibo_id", weiboId,
                "content", tempWeibo.getContent(), "comment", comment ? 1 : 0, "from", "Android"));
    }

    /**
     * 评论或回复评论；类型为 TRANSPOND_WEIBO 时同时转发到自己的微博
     */
    public static CTResult comment(int companyId, Comment comment) throws BizFailure, ZYException {
        // A comment without audio sends voice as null, and transpond is 1 only for
        // TRANSPOND_WEIBO. replyCommentId is sent as given, so one call serves both new comments
        // and replies.
        return parseCTResult(request(MODULE_WEIBO, "comment", "company_id", companyId,
                "weibo_id", comment.getWeiboId(), "content", comment.getContent(),
                "reply_comment_id", comment.getReplyCommentId(),
                "voice", comment.getAudio() == null ? null : comment.getAudio().toJsonString(),
                "transpond", comment.getType() == Comment.CommentType.TRANSPOND_WEIBO ? 1 : 0));
    }

    /**
     * 把内容作为新微博发布到多个组织，orgIds 以逗号分隔
     */
    public static void shareWeiboToOrgs(String orgIds, String content, String pics, String files, String audio,
                                        String audios, String videos, String cloudFiles) throws BizFailure, ZYException {
        // orgIds is sent as one string, e.g. "3,7". Unlike publishWeibo, no created weibo is read
        // back.
        request(MODULE_WEIBO, "share_to_orgs", "org_ids", orgIds, "content", content, "pics", pics,
                "files", files, "voice", audio, "audios", audios, "videos", videos, "cloud_files", cloudFiles,
                "from", "Android");
    }

    public static void transferWeibo(int weiboId, int orgId) throws BizFailure, ZYException {
        request(MODULE_WEIBO, "transfer", "weibo_id", weiboId, "company_id", orgId);
    }

    private static Weibo parseWeibo(JsonElement data) throws ZYException {
        try {
            // The element is printed and re-parsed because Weibo is built from org.json. The
            // JSONException is wrapped so callers only see ZYException.
            return new Weibo(new JSONObject(data.toString()));
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    private static List<BaseModel> parseWeiboList(JsonElement data) throws ZYException {
        List<BaseModel> list = new ArrayList<BaseModel>();
        // No try block is needed here, since parseWeibo already wraps parse errors. The first bad
        // item aborts the list.
        for (JsonElement e : data.getAsJsonArray()) {
            list.add(parseWeibo(e));
        }
        return list;
    }

    private static CTResult parseCTResult(JsonElement data) throws ZYException {
        JsonObject o = data.getAsJsonObject();
        // A missing key and an explicit JSON null both give null, e.g. {"weibo": null, "comment":
        // {...}} yields a CTResult holding only a comment.
        Weibo weibo = o.has("weibo") && !o.get("weibo").isJsonNull() ? parseWeibo(o.get("weibo")) : null;
        Comment comment = null;
        if (o.has("comment") && !o.get("comment").isJsonNull()) {
            try {
                comment = new Comment(new JSONObject(o.get("comment").toString()));
            } catch (JSONException e) {
                throw new ZYException(e);
            }
        }
        return new CTResult(weibo, comment);
    }
}
