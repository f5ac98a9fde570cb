/*
 * Models one personal letter, or chat message, filled from a server JSON object, from Gson through
 * its Expose-annotated fields, or through setters. In complete mode the JSON constructor also
 * walks the type_data array to attach pictures, files, a share source, audio, a cloud file and
 * workflow or light-app cards, and it keeps the raw JSON text. Several getters derive display
 * values instead of returning the stored field: getFromFace swaps in terminal icons, getContent
 * replaces withdrawn messages with a notice, and the card id and status getters read through the
 * approval card. Identity comes from messageId or a shared negative cacheMessageId, and compare
 * orders letters by messageId.
 */
package com.talnetec.ixvaren.model;

import android.content.Context;

import cn.ixvaren.android.utils.gson.BooleanSerializer;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own Comparator, so any instance can be passed in to sort letters by ascending
 * messageId.
 */
public class PersonalLetter extends BaseModel implements Comparator<PersonalLetter> {

    private static final long serialVersionUID = 1L;

    /** 普通消息 */
    public static final int TYPE_COMMON = 1;
    /** 提示消息 */
    public static final int TYPE_TIP = 2;
    /** 踢人的提示消息 */
    public static final int TYPE_TIP_KICK_MEMBER = 3;
    /** 未读 */
    public static final int UNREAD = 1;
    /** 已读 */
    public static final int READ = 0;

    /**
     * Values stored in cardType; CARD_TYPE_DEFAULT is also what getCardStatus returns when no
     * approval card is attached.
     */
    public static final String CARD_TYPE_WORKFLOW = "wf";
    public static final String CARD_TYPE_LIGHT_APP = "light_app";
    public static final String CARD_TYPE_DEFAULT = "0";
    /**
     * Raw JSON of the message, set only by the complete-mode constructor or by setRealJsonString.
     * It has no Expose annotation, so toTempJsonString leaves it out.
     */
    private String jsonString;

    /**
     * With this default terminal, getFromFace returns the stored sender face.
     */
    public static final int TERMINAL_NONE = 0;
    /** PC 端 */
    public static final int TERMINAL_PC = 1;
    /** 手机端 */
    public static final int TERMINAL_PHONE = 2;
    /**
     * Local id; equals treats equal negative values as the same message.
     */
    @Expose
    @SerializedName("cache_message_id")
    private int cacheMessageId;

    @Expose
    private long jobId;

    @Expose
    @SerializedName("message_id")
    private int messageId;

    @Expose
    @SerializedName("list_id")
    private int listId;

    /**
     * Set by a voice entry in type_data; PLMessage shows a voice label as the group preview
     * whenever this is present.
     */
    @Expose
    @SerializedName("audio")
    private ZYAudio audio;

    /** 0 已读 1 未读 */
    @Expose
    private int read;

    /**
     * Kept apart from read and not exposed, so the temporary JSON never carries it.
     */
    private int audioReadState;
    @Expose
    private int sendStatus;

    @Expose
    @SerializedName("from_face")
    private String fromFace;

    @Expose
    @SerializedName("from_uid")
    private int fromUid;

    @Expose
    @SerializedName("content")
    private String content;

    @Expose
    @SerializedName("mtime")
    private long mtime;

    @Expose
    @SerializedName("from_uname")
    private String fromUname;

    @Expose
    @SerializedName("type")
    private int type;

    /**
     * A TERMINAL_* value; PC or phone makes getFromFace return a terminal icon instead of the
     * sender face.
     */
    @Expose
    private int terminal;

    /**
     * Any nonzero value marks the message as withdrawn, and getContent then returns a notice
     * instead of the content.
     */
    @Expose
    @SerializedName("is_withdraw")
    private int isWithdraw;

    /**
     * Starts as an empty list, which lets callers such as PLMessage.setLastMessage call size()
     * without a null check, as long as a setter has not stored null.
     */
    @Expose
    @SerializedName("attach_pics")
    private ArrayList<AttachPic> attachPictures = new ArrayList<AttachPic>();

    @Expose
    @SerializedName("attach_files")
    private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();

    @Expose
    private CloudNode cloudFile;

    /**
     * 表示该消息是由某个消息分享出去的
     */
    @Expose
    private SharedSource sharedSource;

    /**
     * Workflow card, created only for common-type messages; the card id and status getters and
     * setters read and write through it.
     */
    private PLCardApproval approval;

    /**审批的通知信息卡片*/
    private PLCardNotificationApproval notificationApproval;

    private RepairAppCard repairAppCard;
    @Expose
    private LightAppCard lightAppCard;

    /**
     * Set only by workflow and light_app entries, so for other messages it stays null.
     */
    private String cardType;
    public PersonalLetter() {
    }

    /**
     * content and from_uid are always required, and with configComplete false they are the only
     * fields set. With true, message_id, list_id, from_uname, from_face, type and type_data are
     * also required, while mtime, terminal and is_withdraw are optional. Any exception, including
     * one from parsing a card, is rethrown as a JSONException carrying the original message.
     */
    @SuppressWarnings("deprecation")
    public PersonalLetter(JSONObject obj, boolean configComplete) throws JSONException {
        try {
            this.content = obj.getString("content");
            this.fromUid = obj.getInt("from_uid");
            if (configComplete) {
                this.messageId = obj.getInt("message_id");
                this.listId = obj.getInt("list_id");
                if (obj.has("mtime")) {
                    this.mtime = obj.getLong("mtime");
                }
                this.fromUname = obj.getString("from_uname");
                this.fromFace = obj.getString("from_face");
                this.type = obj.getInt("type");
                if (obj.has("terminal")) {
                    this.terminal = obj.getInt("terminal");
                }
                if (obj.has("is_withdraw")) {
                    this.isWithdraw = obj.getInt("is_withdraw");
                }
                // type_data holds a JSON array as text, and the literal string false means there
                // are no entries. Each entry is handled by its type key, and unknown types are
                // ignored. Images and files add up across entries, but a later share, voice,
                // cloud_file or card entry overwrites an earlier one of its kind.
                String strTypeData = obj.getString("type_data");
                if (strTypeData != null && !strTypeData.equals("false")) {
                    JSONArray arrTypeData = new JSONArray(strTypeData);
                    for (int i = 0; i < arrTypeData.length(); i++) {
                        JSONObject objType = arrTypeData.getJSONObject(i);
                        String t = objType.getString("type");
                        if (t.equals("image")) {
                            attachPictures.add(new AttachPic(objType));
                        } else if (t.equals("file")) {
                            attachFiles.add(new AttachFile(objType));
                        } else if (t.equals("share")) {
                            JSONObject obj2 = objType.getJSONObject("value");
                            this.sharedSource = new SharedSource(obj2.getInt("relevancy"), obj2.getInt("reltype"));
                        } else if (t.equals("voice")) {
                            JSONObject objValue = objType.getJSONObject("value");
                            this.audio = new ZYAudio(objValue);
                        } else if (t.equals("cloud_file")) {
                            // Registering the serializer for both Boolean and boolean covers
                            // CloudNode fields of either type.
                            BooleanSerializer bs = new BooleanSerializer();
                            Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, bs)
                                    .registerTypeAdapter(boolean.class, bs).create();
                            this.cloudFile = gson.fromJson(objType.getString("data"), CloudNode.class);
                        } else if (t.equals("workflow")) {
                            // Relies on type having been read above. A common message gets an
                            // approval card, and its template name replaces content. A tip message
                            // gets a notification card whose text, built with the sender name,
                            // replaces content. For any other type only cardType is set.
                            cardType = CARD_TYPE_WORKFLOW;
                            if (type == TYPE_COMMON)
                            {
                                approval = new PLCardApproval(objType.getJSONObject("data"));
                                this.content = approval.getDisplayTemplateName();
                            }else if(type == TYPE_TIP){
                                notificationApproval = new PLCardNotificationApproval(objType.getJSONObject("data"));
                                if(objType.has("approval_status")) {
                                    notificationApproval.setApprovalAction(objType.getInt("approval_status"));
                                }
                                this.content = notificationApproval.genDisplayOnMsgGroupContent(fromUname);
                            }
                        }
                        else if ("light_app".equals(t))
                        {
                            // A light_app entry sets cardType and a RepairAppCard from value,
                            // while a light_app_card entry only fills lightAppCard and leaves
                            // cardType as it is.
                            cardType = CARD_TYPE_LIGHT_APP;
                            repairAppCard = new RepairAppCard(objType.getJSONObject("value"));
                        }else if(t.equals("light_app_card")) {
                            lightAppCard = GsonParseUtil.parse(objType.getString("value"), LightAppCard.class);
                        }
                    }
                }
                // The whole input object is kept as text; PLMessage.setLastMessage copies it for
                // messages with a positive id.
                jsonString = obj.toString();
            }


        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }

    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    /**
     * Returns the approval id as text, or "0" without an approval card. setCardId parses its
     * argument with Integer.parseInt, which throws on non-numeric text, and does nothing when
     * there is no card.
     */
    public String getCardId()
    {
        if(approval != null){
            return "" + approval.getId();
        }
        return "0";
    }

    public void setCardId(String cardId)
    {
        if(approval!= null) {
            approval.setId(Integer.parseInt(cardId));
        }
    }

    /**
     * Returns the approval state as text; without an approval card it returns CARD_TYPE_DEFAULT,
     * which is "0".
     */
    public String getCardStatus()
    {
        if(approval!= null){
            return "" + approval.getApproveState();
        }
        return CARD_TYPE_DEFAULT;
    }

    public void setCardStatus(String cardStatus)
    {
        if(approval!= null){
            approval.setApproveState(Integer.parseInt(cardStatus));
        }
    }

    public LightAppCard getLightAppCard() {
        return lightAppCard;
    }

    public void setLightAppCard(LightAppCard lightAppCard) {
        this.lightAppCard = lightAppCard;
    }

    public String getCardType()
    {
        return this.cardType;
    }

    public void setCardType(String cardType)
    {
        this.cardType = cardType;
    }

    public int getCacheMessageId() {
        return cacheMessageId;
    }

    public void setCacheMessageId(int cacheMessageId) {
        this.cacheMessageId = cacheMessageId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public String getUserface() {
        return fromFace;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public CloudNode getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudNode cloudFile) {
        this.cloudFile = cloudFile;
    }

    /**
     * For PC or phone terminals this returns a drawable reference to a terminal icon instead of
     * the sender face; getUserface always returns the raw fromFace.
     */
    public String getFromFace() {
        if (terminal == TERMINAL_PHONE) {
            return LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_mobiletp;
        } else if (terminal == TERMINAL_PC) {
            return LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_pc_terminal;
        } else {
            return fromFace;
        }
    }

    public void setFromFace(String fromFace) {
        this.fromFace = fromFace;
    }

    public int getFromUid() {
        return fromUid;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    /**
     * A withdrawn message returns a formatted notice naming the you string when the current user
     * sent it, or otherwise the sender name. Text set through setContent is still stored but stays
     * hidden while the flag is set.
     */
    public String getContent() {
        if (isWithdraw != 0) {
            Context context = App.getAppContext();
            if (App.getCurrentUser().getId() == fromUid) {
                return context.getString(R.string.withdraw_one_message_fromat,
                        context.getString(R.string.you));
            } else {
                return context.getString(R.string.withdraw_one_message_fromat,
                        fromUname);
            }
        } else {
            return content;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMtime() {
        return mtime;
    }

    /**
     * Stores the result of DatetimeUtil.processTimeToPhpTime, not the raw argument, while the JSON
     * constructor assigns mtime directly without this step.
     */
    public void setMtime(long mtime) {
        this.mtime = DatetimeUtil.processTimeToPhpTime(mtime);
    }

    public String getFromUname() {
        return fromUname;
    }

    public void setFromUname(String fromUname) {
        this.fromUname = fromUname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public int getWithdrawValue() {
        return isWithdraw;
    }

    public void setWithdrawValue(int isWithdraw) {
        this.isWithdraw = isWithdraw;
    }

    /**
     * Boolean view of the int flag; setWithdraw stores 1 for true and 0 for false.
     */
    public boolean isWithdraw() {
        return isWithdraw != 0;
    }

    public void setWithdraw(boolean isWithdraw) {
        this.isWithdraw = isWithdraw ? 1 : 0;
    }

    public ArrayList<AttachPic> getAttachPictures() {
        return attachPictures;
    }

    public void setAttachPictures(ArrayList<AttachPic> attachPictures) {
        this.attachPictures = attachPictures;
    }

    public ArrayList<AttachFile> getAttachFiles() {
        return attachFiles;
    }

    public void setAttachFiles(ArrayList<AttachFile> attachFiles) {
        this.attachFiles = attachFiles;
    }

    public SharedSource getSharedSource() {
        return sharedSource;
    }

    public void setSharedSource(SharedSource sharedSource) {
        this.sharedSource = sharedSource;
    }

    public String getRealJsonString() {
        return jsonString;
    }

    public void setRealJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getAudioReadState() {
        return audioReadState;
    }

    public void setAudioReadState(int read) {
        this.audioReadState = read;
    }

    public RepairAppCard getRepairAppCard() {
        return repairAppCard;
    }

    public PLCardApproval getApproval() {
        return approval;
    }

    public void setApproval(PLCardApproval approval) {
        this.approval = approval;
    }

    public PLCardNotificationApproval getNotificationApproval()
    {
        return this.notificationApproval;
    }

    public void setNotificationApproval(PLCardNotificationApproval notificationApproval)
    {
        this.notificationApproval = notificationApproval;
    }

    /**
     * Writes only Expose-annotated fields that GsonExclusion also allows, so jsonString,
     * audioReadState, cardType and the approval, notification and repair cards are left out. Null
     * fields are omitted because serializeNulls is not set.
     */
    public String toTempJsonString() {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setExclusionStrategies(GsonExclusion.instance).create();
        return gson.toJson(this);
    }

    /**
     * An equal messageId is enough to match; failing that, two letters match only when they share
     * the same negative cacheMessageId. Example: two letters that both have messageId 0 compare
     * equal at the first test even when their cacheMessageId values differ.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof PersonalLetter) {
            PersonalLetter pl = (PersonalLetter) obj;
            if (pl.messageId == this.messageId)
                return true;
            else {
                if (pl.cacheMessageId < 0
                        && pl.cacheMessageId == this.cacheMessageId)
                    return true;
            }
        }
        return false;
    }

    /**
     * Sorts in ascending messageId order and ignores the instance it is called on. Example: ids 5
     * and 9 give -1, and equal ids give 0.
     */
    @Override
    public int compare(PersonalLetter object1,
                       PersonalLetter object2) {
        if (object1.getMessageId() > object2.getMessageId())
            return 1;
        else if (object1.getMessageId() < object2.getMessageId())
            return -1;
        else
            return 0;
    }

}
