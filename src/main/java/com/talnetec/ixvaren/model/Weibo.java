/*
 * Represents a post, built either from a server JSONObject or as an empty object filled through
 * setters. The JSON constructor reads required keys strictly and optional ones with defaults, then
 * sorts the type_data items. Share and card items become sharedSource and cardWeibo, cloud_file
 * items are parsed into attachCloudFiles, and the rest go through TypeData.parse into
 * typeDataList. The video, audio-file and voice getters scan typeDataList lazily and cache what
 * they find, so the list must be complete before the first call. Equality rests on the server id
 * or a negative cache id.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条微博（动态），由服务器的 JSONObject 构造，或在发布时由本地数据组装（临时微博，cacheId 为负）。
 * 图片、文件、视频、语音等附加数据在 type_data 中，卡片、分享来源和网盘文件也在其中。
 */
public class Weibo extends BaseTypeDataModel {
    private static final long serialVersionUID = 1L;

    private int weiboId;
    private int uid;
    private String username;
    private String userface;
    private String content;
    private long timestamp;
    private String from;
    private int comment;
    private int transpondCount;
    private int likes;
    private boolean hasLike;
    private int companyId;
    private String orgName;
    private boolean isTop;
    private boolean isRead;
    private boolean isDel;
    private int transpondId;
    private Weibo transpond;
    private boolean transWbHasDel;
    private int revelancy;
    private int relType;
    private String sinaWeiboUrl;
    private String sinaWeiboJsonStr;
    private int cacheId;

    private SharedSource sharedSource;
    private CardWeibo cardWeibo;
    private ArrayList<AttachVideo> attachVideos;
    private ArrayList<AttachAudio> attachAudios;
    private ZYAudio audio;
    /**
     * Initialized at declaration so both constructors start with a non-null list. The JSON
     * constructor adds to it, and the file-display list reads it directly.
     */
    private ArrayList<CloudNode> attachCloudFiles = new ArrayList<CloudNode>();

    // 服务器给出的原始数据，缓存到本地时保存
    private String jsonString;

    public Weibo() {
        // The empty constructor must create this list itself, because the lazy scans below iterate
        // it and would fail on null.
        typeDataList = new ArrayList<TypeData>();
    }

    /**
     * weibo_id、uid、uname、content 和 timestamp 必须有，其余可选
     */
    public Weibo(JSONObject jo) throws JSONException {
        // Captured before any parsing, so toJsonString returns the whole received object,
        // including keys this class ignores.
        jsonString = jo.toString();
        // getInt, getString and getLong throw JSONException when a required key is missing, which
        // aborts construction.
        weiboId = jo.getInt("weibo_id");
        uid = jo.getInt("uid");
        username = jo.getString("uname");
        content = jo.getString("content");
        timestamp = jo.getLong("timestamp");
        // The null fallback leaves face, from and org_name null, not empty, when the key is
        // absent.
        userface = jo.optString("face", null);
        from = jo.optString("from", null);
        // Counters default to 0 when absent.
        comment = jo.optInt("comment");
        transpondCount = jo.optInt("transpond_count");
        likes = jo.optInt("likes");
        // Flags arrive as integers and only 1 counts as true. A value of 0 or 2, or a missing key,
        // all read as false.
        hasLike = jo.optInt("has_like") == 1;
        companyId = jo.optInt("company_id");
        orgName = jo.optString("org_name", null);
        isTop = jo.optInt("is_top") == 1;
        // is_read is the one flag that defaults to 1, so a post without the key counts as read.
        isRead = jo.optInt("is_read", 1) == 1;
        isDel = jo.optInt("is_del") == 1;
        transpondId = jo.optInt("transpond_id");
        transWbHasDel = jo.optInt("transpond_has_del") == 1;
        revelancy = jo.optInt("relevancy");
        relType = jo.optInt("reltype");
        // isNull is true for both an absent key and a JSON null, and in either case the field
        // stays null.
        if (!jo.isNull("sina_weibo_url")) {
            sinaWeiboUrl = jo.optString("sina_weibo_url", null);
        }
        if (!jo.isNull("sina_weibo_json")) {
            sinaWeiboJsonStr = jo.optString("sina_weibo_json", null);
        }
        JSONObject transpondJson = jo.optJSONObject("transpond");
        if (transpondJson != null) {
            // The reposted post is parsed recursively under the same required-key rules. A nested
            // object missing weibo_id, for example, fails construction of the outer post too.
            transpond = new Weibo(transpondJson);
        }

        // Created here because this constructor does not call the empty one.
        typeDataList = new ArrayList<TypeData>();
        JSONArray array = jo.optJSONArray("type_data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString returns an empty string when type is missing. Such items fall to the
                // last branch and are handed to TypeData.parse.
                String type = item.optString("type");
                if (type.equals("share")) {
                    JSONObject value = item.getJSONObject("value");
                    // Each share or card item overwrites the field, so with several such items
                    // only the last one is kept.
                    sharedSource = new SharedSource(value.getInt("relevancy"), value.getInt("reltype"));
                } else if (type.equals("card")) {
                    cardWeibo = new CardWeibo(item.getJSONObject("value"));
                } else if (type.equals("cloud_file")) {
                    // A cloud file's payload sits under data, not value. It is read as a string
                    // and parsed by a fresh Gson for each item.
                    attachCloudFiles.add(new Gson().fromJson(item.getString("data"), CloudNode.class));
                } else {
                    // Re-serializing the item lets the TypeData deserializer choose the concrete
                    // class from its type.
                    typeDataList.add(TypeData.parse(item.toString()));
                }
            }
        }
    }

    public ArrayList<AttachVideo> getAttachVideos() {
        // Built from typeDataList on the first call and cached. Later changes to typeDataList are
        // not reflected, and setAttachVideos replaces the cached list outright.
        if (attachVideos == null) {
            attachVideos = new ArrayList<AttachVideo>();
            for (TypeData typeData : typeDataList) {
                if (typeData instanceof AttachVideo) {
                    attachVideos.add((AttachVideo) typeData);
                }
            }
        }
        return attachVideos;
    }

    public void setAttachVideos(ArrayList<AttachVideo> attachVideos) {
        this.attachVideos = attachVideos;
    }

    public ArrayList<AttachAudio> getAttachAudios() {
        // Uses the same lazy cache as the videos, filtering AttachAudio entries.
        if (attachAudios == null) {
            attachAudios = new ArrayList<AttachAudio>();
            for (TypeData typeData : typeDataList) {
                if (typeData instanceof AttachAudio) {
                    attachAudios.add((AttachAudio) typeData);
                }
            }
        }
        return attachAudios;
    }

    public ArrayList<AttachFile> getAttacheFiles() {
        return getAttachFiles();
    }

    /**
     * 录制的语音，没有时为 null
     */
    public ZYAudio getAudio() {
        // Caches the first ZYAudio found. When there is none, audio stays null and every call
        // scans the list again.
        if (audio == null) {
            for (TypeData typeData : typeDataList) {
                if (typeData instanceof ZYAudio) {
                    audio = (ZYAudio) typeData;
                    break;
                }
            }
        }
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public ArrayList<CloudNode> getAttachCloudFiles() {
        return attachCloudFiles;
    }

    public void setAttachCloudFiles(List<CloudNode> cloudFiles) {
        // Copies into a new list, so later changes to the caller's list do not affect this post. A
        // null argument throws.
        attachCloudFiles = new ArrayList<CloudNode>(cloudFiles);
    }

    /**
     * 九宫格中显示的视频和图片，视频在前
     */
    public List<BaseModel> getVideoAndPicList() {
        List<BaseModel> list = new ArrayList<BaseModel>();
        // Videos go first so they take the leading grid cells. For example, one video and two
        // pictures give [video, pic, pic].
        list.addAll(getAttachVideos());
        list.addAll(getAttachPics());
        return list;
    }

    /**
     * 以文件方式显示的附加数据：附件文件、音频文件和网盘文件
     */
    public List<BaseModel> getTypeDataListOfDisplayTypeFile() {
        List<BaseModel> list = new ArrayList<BaseModel>();
        list.addAll(getAttachFiles());
        list.addAll(getAttachAudios());
        // Cloud files come last, after the attachment files and the audio files.
        list.addAll(attachCloudFiles);
        return list;
    }

    /**
     * 既不是分享的供求信息也不是卡片的普通微博
     */
    public boolean isCommonWeibo() {
        // relType is 0 whenever the reltype key was absent, since optInt defaults to 0.
        return relType == 0 && cardWeibo == null;
    }

    public String getFromString() {
        // Both null and empty yield an empty string. A value X becomes 来自X.
        return from == null || from.isEmpty() ? "" : "来自" + from;
    }

    public String toJsonString() {
        // Null for posts built with the empty constructor, because only the JSON constructor sets
        // it.
        return jsonString;
    }

    public int getWeiboId() {
        return weiboId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        // The value passes through DatetimeUtil.processTimeToPhpTime before it is stored, so
        // getTimestamp may not return what was passed in. The JSON constructor stores the server
        // value without this conversion.
        this.timestamp = DatetimeUtil.processTimeToPhpTime(timestamp);
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getTranspondCount() {
        return transpondCount;
    }

    public void setTranspondCount(int transpondCount) {
        this.transpondCount = transpondCount;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean hasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public int getTranspondId() {
        return transpondId;
    }

    public Weibo getTranspond() {
        return transpond;
    }

    /**
     * 临时的转发微博：记下被转发的原微博
     */
    public void setTranspond(Weibo transpond) {
        this.transpond = transpond;
        // Keeps transpondId in step with the given post: it takes that post's id, or 0 when the
        // repost target is cleared.
        this.transpondId = transpond == null ? 0 : transpond.getWeiboId();
    }

    public boolean isTransWbHasDel() {
        return transWbHasDel;
    }

    public int getRevelancy() {
        return revelancy;
    }

    public int getRelType() {
        return relType;
    }

    public String getSinaWeiboUrl() {
        return sinaWeiboUrl;
    }

    public String getSinaWeiboJsonStr() {
        return sinaWeiboJsonStr;
    }

    public SharedSource getSharedSource() {
        return sharedSource;
    }

    public CardWeibo getCardWeibo() {
        return cardWeibo;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    /**
     * 同一微博id，或同一个（负的）缓存id，视为同一条微博
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Weibo) {
            Weibo that = (Weibo) o;
            // An id of 0 is excluded, so two posts without server ids never match by this rule.
            // Two posts with weiboId 5 are equal whatever their cache ids.
            if (that.weiboId != 0 && that.weiboId == weiboId) {
                return true;
            } else if (that.cacheId < 0 && that.cacheId == cacheId) {
                return true;
            }
        }
        return false;
    }

    /**
     * equals 按微博id或缓存id任一相等即成立，两者无法合成一致的散列值，故返回常量
     */
    @Override
    public int hashCode() {
        // With a constant hash, every Weibo lands in the same bucket, so hash-based collections
        // compare entries one by one through equals.
        return 1;
    }
}
