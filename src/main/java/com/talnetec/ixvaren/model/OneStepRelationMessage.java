/*
 * A single message in a one-step relation group, built either by Gson through the serialized names
 * or by the JSONObject constructor that parses the server payload. The constructor reads the text
 * and sender, then for server data walks the type_data array, filling the picture and file lists
 * and the share, voice, cloud-file or workflow attachment, and keeps the raw JSON. A workflow
 * attachment adds an approval card or an approval tip, depending on the message type, and replaces
 * content with that card's display text. Card id and status accessors pass through to the approval
 * card. Equality and ordering use the message id, with negative cache ids matching temporary local
 * messages.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.gson.BooleanSerializer;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own Comparator so that lists of messages can be sorted by ascending message
 * id; compare uses only its two arguments, never this instance.
 */
public class OneStepRelationMessage extends BaseModel implements Comparator<OneStepRelationMessage> {
    public static final String CARD_TYPE_DEFAULT = "0";
    public static final String CARD_TYPE_WORKFLOW = "wf";

    /**
     * Values of the server type field; when a workflow attachment is present, TYPE_COMMON builds
     * an approval card and TYPE_TIP an approval tip.
     */
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_TIP = 2;

    private static final long serialVersionUID = 1L;

    private PLCardApproval approval;
    private PLCardNotificationApproval notificationApproval;
    private String jsonString; // 从服务器返回的未经处理的原始json字符串

    /**
     * Gson accepts either id or message_id for this field.
     */
    @SerializedName(value = "id", alternate = "message_id")
    private long messageId;
    @SerializedName("one_step_relation_id")
    private String relationId;
    @SerializedName("from_uid")
    private int fromUid;
    private String content;
    @SerializedName("ctime")
    private long mtime;
    @SerializedName("from_uname")
    private String fromUname;
    @SerializedName("from_face")
    private String fromFace;
    private int type;
    private String cardType;
    @SerializedName("attach_pics")
    private ArrayList<AttachPic> attachPictures = new ArrayList<AttachPic>();
    @SerializedName("attach_files")
    private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
    @Expose
    private SharedSource sharedSource;
    @SerializedName("audio")
    private ZYAudio audio;
    // 分享的网盘文件
    @Expose
    private CloudNode cloudFile;

    // 发送状态
    private int sendStatus;

    /**
     * content and from_uid are always required; the other fields, the attachments and the raw JSON
     * are read only when isFromServer is true, so local JSON gives a message with just text and
     * sender. Any failure, including a runtime exception from an attachment constructor, is
     * rethrown as a JSONException that carries only the original message.
     */
    @SuppressWarnings("deprecation")
    public OneStepRelationMessage(JSONObject json, boolean isFromServer) throws JSONException {
        try {
            content = json.getString("content");
            fromUid = json.getInt("from_uid");

            if (isFromServer) {
                // Read as an int and widened into the long field.
                messageId = json.getInt("id");
                relationId = json.getString("one_step_relation_id");
                // ctime is optional; when it is absent mtime stays 0.
                if (json.has("ctime")) {
                    mtime = json.getLong("ctime");
                }
                fromUname = json.getString("from_uname");
                fromFace = json.getString("from_face");
                type = json.getInt("type");

                // type_data is a JSON array sent as a string; the literal string false stands for
                // no attachments.
                String typeData = json.getString("type_data");
                if (typeData != null && !typeData.equals("false")) {
                    JSONArray typeDataArray = new JSONArray(typeData);
                    for (int i = 0; i < typeDataArray.length(); i++) {
                        JSONObject attachObj = typeDataArray.getJSONObject(i);
                        // This local variable hides the message's type field, which is why the
                        // workflow branch reads this.type.
                        String type = attachObj.getString("type");
                        if (type.equals("image")) {
                            attachPictures.add(new AttachPic(attachObj));
                        } else if (type.equals("file")) {
                            attachFiles.add(new AttachFile(attachObj));
                        } else if (type.equals("share")) {
                            JSONObject value = attachObj.getJSONObject("value");
                            sharedSource = new SharedSource(value.getInt("relevancy"), value.getInt("reltype"));
                        } else if (type.equals("voice")) {
                            JSONObject value = attachObj.getJSONObject("value");
                            audio = new ZYAudio(value);
                        } else if (type.equals("cloud_file")) {
                            // The cloud file data is a JSON string, parsed with a Gson that
                            // registers BooleanSerializer for both Boolean and boolean fields.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            BooleanSerializer booleanSerializer = new BooleanSerializer();
                            gsonBuilder.registerTypeAdapter(Boolean.class, booleanSerializer);
                            gsonBuilder.registerTypeAdapter(boolean.class, booleanSerializer);
                            Gson sGson = gsonBuilder.create();
                            cloudFile = sGson.fromJson(attachObj.getString("data"), CloudNode.class);
                        } else if (type.equals("workflow")) {
                            // cardType is set to workflow for any message type, but a card is
                            // built only for TYPE_COMMON or TYPE_TIP.
                            cardType = CARD_TYPE_WORKFLOW;
                            if (this.type == TYPE_COMMON) {
                                JSONObject jsonCard = attachObj.getJSONObject("data");
                                approval = new PLCardApproval(jsonCard);
                                // content becomes the template name, with the need-approve text
                                // appended when the current user is not the applicant.
                                content = approval.getDisplayTemplateName();
                            } else if (this.type == TYPE_TIP) {
                                JSONObject jsonCard = attachObj.getJSONObject("data");
                                notificationApproval = new PLCardNotificationApproval(jsonCard);

                                // approval_status sits on the attachment object, not inside data,
                                // so it is copied in separately; without it the tip's action stays
                                // 0.
                                if (attachObj.has("approval_status")) {
                                    notificationApproval.setApprovalAction(attachObj.getInt("approval_status"));
                                }

                                // Tip content is the action phrase, built with this message's
                                // sender name, followed by the template name.
                                content = notificationApproval.genDisplayOnMsgGroupContent(fromUname);
                            }
                        }
                    }
                }
                // Kept after parsing and returned by getRealJsonString.
                jsonString = json.toString();
            }
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }


    private long jobId;

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    /**
     * Card id and status are not stored here; they are read from the approval card, or given as
     * "0" when there is none, e.g. an approval with id 42 gives "42".
     */
    public String getCardId() {
        if (approval != null) {
            return approval.getId() + "";
        } else {
            return "0";
        }
    }

    /**
     * Has no effect without an approval card; a non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void setCardId(String cardId) {
        if (approval != null) {
            approval.setId(Integer.parseInt(cardId));
        }
    }

    public String getCardStatus() {
        if (approval != null) {
            return approval.getApproveState() + "";
        } else {
            return "0";
        }
    }

    public void setCardStatus(String cardStatus) {
        if (approval != null) {
            approval.setApproveState(Integer.parseInt(cardStatus));
        }
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Local key for messages that have no server id yet; equals treats matching negative values as
     * the same message.
     */
    private int cacheMessageId;

    public int getCacheMessageId() {
        return cacheMessageId;
    }

    public void setCacheMessageId(int cacheMessageId) {
        this.cacheMessageId = cacheMessageId;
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

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public CloudNode getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudNode cloudFile) {
        this.cloudFile = cloudFile;
    }

    public OneStepRelationMessage() {

    }

    public String getFromFace() {
        return fromFace;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMtime() {
        return mtime;
    }

    /**
     * Unlike the other setters, the value passes through DatetimeUtil.processTimeToPhpTime first,
     * so the converted value is what gets stored.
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

    private int audioReadState;

    public int getAudioReadState() {
        return audioReadState;
    }

    public void setAudioReadState(int readState) {
        audioReadState = readState;
    }

    public PLCardApproval getApproval() {
        return approval;
    }

    public void setApproval(PLCardApproval approval) {
        this.approval = approval;
    }

    public PLCardNotificationApproval getNotificationApproval() {
        return notificationApproval;
    }

    public void setNotificationApproval(PLCardNotificationApproval notificationApproval) {
        this.notificationApproval = notificationApproval;
    }

    /**
     * Serializes the whole object with a default Gson, which does not filter by Expose because
     * excludeFieldsWithoutExposeAnnotation is not set.
     */
    public String toTempJsonString() {
        return new GsonBuilder().create().toJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof OneStepRelationMessage) {
            OneStepRelationMessage one = (OneStepRelationMessage) obj;
            // Equal ids count only when nonzero, or when it is the same instance, so two unsent
            // messages with id 0 are not equal by id; they then match by cacheMessageId only when
            // it is negative, e.g. both -3 match while both 5 do not.
            if (one.messageId == messageId && (messageId != 0 || one == this)) { // 相同的MessageId
                return true;
            } else if (one.cacheMessageId < 0 && one.cacheMessageId == cacheMessageId) { // 临时消息使用 临时消息主键
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int compare(OneStepRelationMessage one, OneStepRelationMessage another) {
        // Ordered by messageId alone: ids 7 and 9 give -1 and equal ids give 0; cacheMessageId
        // plays no part.
        if (one.getMessageId() > another.getMessageId()) {
            return 1;
        } else if (one.getMessageId() < another.getMessageId()) {
            return -1;
        } else {
            return 0;
        }
    }
}
