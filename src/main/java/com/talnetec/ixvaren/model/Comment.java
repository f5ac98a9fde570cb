/*
 * Comment on a weibo post, either built empty and filled through setters or parsed from an
 * org.json JSONObject. The JSON constructor reads uid, content, comment_id, uname and timestamp
 * unconditionally, and reads the remaining keys only when present. The string values "false" and
 * "null" in status and type_data are treated as absent, and a voice entry in type_data becomes the
 * audio attachment. Equality follows commentId or a shared negative cacheId, and the time setters
 * normalize through DatetimeUtil.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.util.audio.ZYAudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Defaults to TRANSPOND_WEIBO until setType changes it.
     */
    protected CommentType type = CommentType.TRANSPOND_WEIBO;
    //回复评论的json字符串
    protected String replyJson;

    protected String uname;
    protected String face;
    protected int uid;
    protected Weibo weibo;
    protected String content;
    protected long ctime;
    protected boolean hasDel;
    protected int replyUid;
    protected int commentId;
    protected int replyCommentId;
    protected int weiboId;
    protected int cacheId;
    protected long timestamp;
    protected ZYAudio audio;

    /**
     * 评论类型
     *
     */
    public enum CommentType {
        COMMENT_ONLY,//仅评论
        TRANSPOND_WEIBO//评论微博
    }

    public Comment() {
        super();
    }

    public Comment(JSONObject jo) throws JSONException {
        super();
        // JSONObject.getInt, getString and getLong throw JSONException when a key is missing or
        // has the wrong type, so these five keys are required.
        setUid(jo.getInt("uid"));// uid
        setContent(jo.getString("content"));// comment
        setCommentId(jo.getInt("comment_id"));// 评论id
        setUname(jo.getString("uname"));// 用户昵称
        // Assigned directly, so a parsed timestamp skips the conversion done in setTimestamp.
        timestamp = jo.getLong("timestamp");

        if (jo.has("face")) {
            face = jo.getString("face");
        }

        if (jo.has("status")) {
            String weibo = jo.getString("status");
            // The server can send false or null in place of an object; only other values are
            // parsed, and getJSONObject throws if the value is not a JSON object.
            if (weibo != null && !weibo.equals("false") && !weibo.equals("null")) {
                setWeibo(new Weibo(jo.getJSONObject("status")));
            }
        }

        if (jo.has("reply_comment_id")) {
            setReplyCommentId(jo.getInt("reply_comment_id"));
        }

        if (jo.has("reply_uid")) {
            setReplyUid(jo.getInt("reply_uid"));
        }
        if (jo.has("weibo_id")) {
            setWeiboId(jo.getInt("weibo_id"));
        }
        if (jo.has("type_data")) {
            // type_data arrives as a string that holds a JSON array, so it is parsed a second time
            // here.
            String voice = jo.getString("type_data");
            if (voice != null && !voice.equals("null") && !voice.equals("false")) {
                JSONArray array = new JSONArray(voice);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject audioObject = array.getJSONObject(i);
                    // Every entry is checked and each voice entry replaces audio, so with several
                    // voice entries the last one wins.
                    if (audioObject.getString("type").equals("voice")) {
                        audio = new ZYAudio(audioObject.getJSONObject("value"));
                    }
                }
            }
        }
    }

    public CommentType getType() {
        return type;
    }

    public void setType(CommentType type) {
        this.type = type;
    }

    public String getReplyJson() {
        return replyJson;
    }

    public void setReplyJson(String replyJson) {
        this.replyJson = replyJson;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        // Stored through DatetimeUtil.processTimeToPhpTime, so the getter may return a converted
        // value.
        this.ctime = DatetimeUtil.processTimeToPhpTime(ctime);
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public int getWeiboId() {
        // An attached Weibo takes precedence; for example, a weibo with id 42 and a stored weiboId
        // of 7 yields 42.
        return weibo != null ? weibo.getWeiboId() : weiboId;
    }

    public void setWeiboId(int weiboId) {
        this.weiboId = weiboId;
    }

    public String getUserface() {
        return face;
    }

    public void setUserface(String userface) {
        this.face = userface;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        // Same conversion as setCtime.
        this.timestamp = DatetimeUtil.processTimeToPhpTime(timestamp);
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public boolean HasDel() {
        return hasDel;
    }

    public void setHasDel(boolean hasDel) {
        this.hasDel = hasDel;
    }

    @Override
    public boolean equals(Object o) {

        // A null or non-Comment argument is never equal. Equality is by commentId, or by a shared
        // negative cacheId; a zero or positive cacheId never matches. Two comments with commentId
        // zero and both cacheIds negative match only by cacheId.
        if (o instanceof Comment) {
            Comment that = (Comment) o;
            // If either cacheId is zero or positive, matching commentIds are enough even when both
            // are 0. For example, commentId 0 with cacheIds -3 and 5 is equal.
            if (that.getCommentId() == commentId
                    && (commentId != 0 || that.cacheId >= 0 || cacheId >= 0)) {
                return true;
            } else if (that.cacheId < 0 && that.cacheId == cacheId) {
                return true;
            }
        }

        return false;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public boolean checkValid() {
        // Every comment passes this check.
        return true;
    }
}
