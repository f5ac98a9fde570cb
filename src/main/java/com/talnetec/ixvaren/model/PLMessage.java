/*
 * Models one conversation group in the personal-letter message list. It is built either from a
 * server JSON object or field by field through setters, and shown through the MessageGroup
 * overrides for title, icon, preview text, time and send status. The preview text combines a draft
 * from AppLocalCache, the stored last PersonalLetter and the current user to choose a prefix.
 * setLastMessage keeps the first PersonalLetter it receives and copies later messages into that
 * same object, so a reference returned earlier by getLastMessage sees each update. equals treats
 * groups as one conversation when their server ids match, when they share a negative cache id,
 * when two one-to-one groups have the same member ids, or when both are end-to-end chats.
 */
package com.talnetec.ixvaren.model;

import android.text.TextUtils;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一步关联页面的 消息列表的 消息组
 *
 */
public class PLMessage extends MessageGroup {

    private static final long serialVersionUID = 1L;
    /** 一对一消息 */
    public static final int MESSAGE_TYPE_DUAL = 1;
    /** 多人消息 */
    public static final int MESSAGE_TYPE_MULTIPLE = 2;
    /** 端到端对话之端到端消息 */
    public static final int MESSAGE_TYPE_END_TO_END = 3;


    /**
     * Server-side group id; it is the key for equality, the unread reset, the draft lookup and the
     * notification switch.
     */
    @SerializedName("list_id")
    private int listId;
    /**
     * Local cache id; equals uses it only when it is negative, so equal negative values match two
     * groups whose listId differs.
     */
    @SerializedName("cache_list_id")
    private int cacheListId;
    @SerializedName("message_num")
    private int messageNum;
    @SerializedName("from_uid")
    private int creatorUid;
    @SerializedName("from_face")
    private String creatorFace;
    /**
     * One of the MESSAGE_TYPE_* values; it selects the title, the icon and the extra equality
     * rules.
     */
    private int type;
    private String title;
    @SerializedName("users")
    private ArrayList<User> memberList;
    /**
     * Raw min_max string, required by the JSON constructor; equals compares it only between two
     * one-to-one groups.
     */
    @SerializedName("min_max")
    private String memberIds;
    @SerializedName("org_name")
    private String orgName;
    @SerializedName("company_id")
    private int orgId;

    /**
     * Stays null until a last message is parsed or set; the preview, time and send-status getters
     * fall back when it is null.
     */
    @SerializedName("last_message")
    private PersonalLetter lastMessage;

    public PLMessage(){
    }

    public PLMessage(int listId) {
        this.listId = listId;
    }

    /**
     * list_id, company_id, from_uid, type, from_face and min_max are required, and a missing key
     * throws JSONException. message_num, title, org_name, last_message and users are optional.
     * cacheListId is not read here, so it stays 0. The catch block rethrows the same exception
     * unchanged.
     */
    @SuppressWarnings({ "deprecation", "unused", "null" })
    public PLMessage(JSONObject obj) throws JSONException {
        try {
            listId = obj.getInt("list_id");
            orgId = obj.getInt("company_id");
            if (obj.has("message_num")) {
                messageNum = obj.getInt("message_num");
            }
            creatorUid = obj.getInt("from_uid");
            type = obj.getInt("type");
            if (obj.has("title")) {
                title = obj.getString("title");
            }
            creatorFace = obj.getString("from_face");
            if (obj.has("org_name")) {
                orgName = obj.getString("org_name");
            }
            memberIds = obj.getString("min_max");

            // Skips a last_message whose string form is empty. Inside it, from_uid, from_uname,
            // from_face and content are required, and type is optional.
            if (obj.has("last_message")
                    && !StringUtil.isEmpty(obj.getString("last_message"))) {
                JSONObject objLastMessage = obj.getJSONObject("last_message");
                lastMessage = new PersonalLetter();
                lastMessage.setFromUid(objLastMessage.getInt("from_uid"));
                lastMessage.setFromUname(objLastMessage.getString("from_uname"));
                lastMessage.setFromFace(objLastMessage.getString("from_face"));
                lastMessage.setContent(objLastMessage.getString("content"));
                if (objLastMessage.has("type")) {
                    lastMessage.setType(objLastMessage.getInt("type"));
                }
            }

            // users may arrive as JSON null, whose string form is "null"; in that case memberList
            // stays null rather than becoming an empty list.
            if (obj.has("users") && !obj.getString("users").equals("null")) {
                memberList = new ArrayList<User>();
                JSONArray arrUsers = obj.getJSONArray("users");
                for (int i = 0; i < arrUsers.length(); i++) {
                    JSONObject o = arrUsers.getJSONObject(i);
                    User u = new User();
                    // A user entry may carry its id under uid or id and its name under uname or
                    // username, and the first key wins; face is always required.
                    if (o.has("uid")) {
                        u.setId(o.getInt("uid"));
                    } else if (o.has("id")) {
                        u.setId(o.getInt("id"));
                    }
                    if (o.has("uname")) {
                        u.setUserName(o.getString("uname"));
                    } else if (o.has("username")) {
                        u.setUserName(o.getString("username"));
                    }
                    u.setFace(o.getString("face"));
                    memberList.add(u);
                }
            }
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * End-to-end chats always use the fixed my_pc string. Otherwise a non-empty title wins, and
     * without one the member names are joined with the ideographic comma. Example: members A and B
     * first build "A、B、", and the trailing separator is cut to give "A、B". A null or empty member
     * list gives an empty string.
     */
    public String getMembersNameString() {
        if (type == MESSAGE_TYPE_END_TO_END) {
            return App.getAppContext().getString(R.string.my_pc);
        }
        if (!StringUtil.isEmpty(title))
            return title;
        String result = "";
        if (memberList != null) {
            for (User u : memberList) {
                result += u.getUserName();
                result += "、";
            }
        }

        // The separator is one character long, so dropping the last character removes exactly the
        // trailing one.
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public ArrayList<User> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<User> memberList) {
        this.memberList = memberList;
    }

    public int getGroupId() {
        return listId;
    }

    public int getGroupCacheId() {
        return cacheListId;
    }

    public void setGroupCacheId(int cacheListId) {
        this.cacheListId = cacheListId;
    }

    public String getCreatorFace() {
        return creatorFace;
    }

    public void setCreatorFace(String creatorFace) {
        this.creatorFace = creatorFace;
    }

    /**
     * Reads through lastMessage, so a last message must already be set before this is called.
     */
    public String getLastFromFace() {
        return lastMessage.getFromFace();
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setGroupId(int listId) {
        this.listId = listId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(int creatorUid) {
        this.creatorUid = creatorUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PersonalLetter getLastMessage() {
        return lastMessage;
    }

    /**
     * The first call stores the given object itself; later calls copy its fields into the stored
     * object instead of replacing it. For the content: audio always wins and gives the voice
     * label, while pictures or files give their label only when the text is empty. Otherwise the
     * text is copied as given.
     */
    public void setLastMessage(PersonalLetter lastMessage) {
        if (this.lastMessage == null) {
            this.lastMessage = lastMessage;
        } else {
            String content = lastMessage.getContent();
            if (lastMessage.getAudio() != null) {
                this.lastMessage.setContent(App.getAppContext().getString(
                        R.string.voice));
            } else if (lastMessage.getAttachPictures().size() > 0
                    && StringUtil.isEmpty(content)) {
                this.lastMessage.setContent(App.getAppContext().getString(
                        R.string.pic));
            } else if (lastMessage.getAttachFiles().size() > 0
                    && StringUtil.isEmpty(content)) {
                this.lastMessage.setContent(App.getAppContext().getString(
                        R.string.file));
            } else {
                this.lastMessage.setContent(content);
            }

            // The stored raw JSON string is replaced only when the incoming message has a positive
            // id; for any other id the previous string is kept.
            int messageId = lastMessage.getMessageId();

            this.lastMessage.setAttachFiles(lastMessage.getAttachFiles());
            this.lastMessage.setAudio(lastMessage.getAudio());
            this.lastMessage.setFromFace(lastMessage.getFromFace());
            this.lastMessage.setFromUid(lastMessage.getFromUid());
            this.lastMessage.setFromUname(lastMessage.getFromUname());
            if (messageId > 0) {
                this.lastMessage.setRealJsonString(lastMessage.getRealJsonString());
            }
            this.lastMessage.setListId(lastMessage.getListId());
            this.lastMessage.setMessageId(lastMessage.getMessageId());
            this.lastMessage.setMtime(lastMessage.getMtime());
            this.lastMessage.setAttachPictures(lastMessage.getAttachPictures());
            this.lastMessage.setSharedSource(lastMessage.getSharedSource());
            this.lastMessage.setType(lastMessage.getType());
            this.lastMessage.setSendStatus(lastMessage.getSendStatus());
        }

    }


    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    /**
     * Uses Gson, skips the fields that GsonExclusion rejects, and writes null fields explicitly
     * instead of leaving them out.
     */
    public String toJsonString() {
        Gson gson = new GsonBuilder().setExclusionStrategies(
                GsonExclusion.instance).serializeNulls().create();
        return gson.toJson(this);
    }

    /**
     * Equal listId values are enough to match. Failing that, two groups match when they share a
     * negative cacheListId, when both are one-to-one with equal memberIds, or when both are
     * end-to-end chats whatever their ids. Example: two one-to-one groups with listId 5 and 8 but
     * the same memberIds compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof PLMessage) {
            PLMessage mi = (PLMessage) obj;
            if (this.listId == mi.listId)
                return true;
            else {
                if (mi.cacheListId < 0 && mi.cacheListId == this.cacheListId)
                    return true;
                if (mi.type == MESSAGE_TYPE_DUAL
                        && this.type == MESSAGE_TYPE_DUAL
                        && mi.memberIds.equals(this.memberIds))
                    return true;
                if (mi.type == MESSAGE_TYPE_END_TO_END
                        && this.type == MESSAGE_TYPE_END_TO_END)
                    return true;
            }
        }
        return false;

    }

    @Override
    public void resetNewMessageCache() {
        // Clears, through the DAO, the unread count stored under this group's listId.
        PLMsgGroupDao.getInstance().resetUnreadCount(this.listId);
    }

    @Override
    public String getGroupTitle() {
        return getMembersNameString();
    }

    /**
     * A non-empty draft cached for this group comes first and is prefixed with the draft label.
     * Otherwise the last message is prefixed with the me label when the current user sent it, or
     * else with the sender name and a full-width colon. With neither a draft nor a last message,
     * the result is an empty string.
     */
    @Override
    public String getLatestMessageContent() {
        // 获取草稿
        String draft = AppLocalCache.getMessageCache(
                MessageGroup.MessageGroupDraftCategory.PL_GROUP
                        .getValue(), listId);
        if (!TextUtils.isEmpty(draft)) {
            return App.getAppContext().getString(R.string.draft) + draft;
        }

        if (lastMessage != null) {
            if (lastMessage.getFromUid() == App.getCurrentUser().getId()) {
                return App.getAppContext().getString(R.string.me)
                        + lastMessage.getContent();
            } else {
                return lastMessage.getFromUname() + "："
                        + lastMessage.getContent();
            }

        }
        return "";
    }

    @Override
    public long getModifyTime() {
        // Without a last message, the time kept by the base class is used.
        if (lastMessage != null) {
            return lastMessage.getMtime();
        } else {
            return super.getModifyTime();
        }
    }

    /**
     * One-to-one groups show the first member's face. Group chats show a face only when exactly
     * one member is listed. End-to-end chats return a drawable reference made from
     * LoadImageUtil.PREFIX_DRAWABLE and the icon resource id. Any other type, and a null member
     * list in the first two cases, gives an empty string.
     */
    @Override
    public String getGroupIcon() {
        // 单聊
        if (type == 1) {
            return memberList != null ? memberList.get(0).getFace() : "";
        }
        // 群聊
        else if (type == 2) {
            // 如果群聊只有一个成员
            if (memberList != null && memberList.size() == 1) {
                return memberList.get(0).getFace();
            }
            else {
                return "";
            }
        }
        // 端到端
        else if (type == 3) {
            return LoadImageUtil.PREFIX_DRAWABLE
                    + R.drawable.icon_my_pc;
        }
        return "";
    }

    @Override
    public boolean notificationIsOpened() {
        return AppLocalCache.getPlMessageIfNotify(listId);
    }

    @Override
    public int getLatestMessageSendStatus() {
        if (lastMessage != null) {
            return lastMessage.getSendStatus();
        }
        return 0;
    }
}
