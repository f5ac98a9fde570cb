package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;

/**
 * 会议消息
 */
public class MeetingMessage extends BaseTypeDataModel {

    private static final long serialVersionUID = 1L;

    /**
     * Values held in the type field.
     */
    public static final int TYPE_FROM_PROVIDER = 1;

    public static final int TYPE_FROM_USER = 0;

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "serviceid")
    private int servingId;

    @SerializedName(value = "content")
    private String content;

    @SerializedName(value = "makedate")
    private long makeDate;

    @SerializedName(value = "maker")
    private int maker;

    @SerializedName(value = "receiver")
    private int receiver;

    @SerializedName(value = "maker_face")
    private String makerFace;

    @SerializedName(value = "maker_name")
    private String makerName;

    @SerializedName(value = "type")
    private int type;
    @SerializedName(value = "expend")
    private String expend;

    private ZYAudio audio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServingId() {
        return servingId;
    }

    public void setServingId(int servingId) {
        this.servingId = servingId;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public String getContent() {

        // When cards are present, the last card decides the preview text. content is used only
        // when cards is null or empty.
        if (cards != null && cards.size() != 0) {
            MeetingMessageCard meetingMessageCard = cards.get(cards.size() - 1);
            if (meetingMessageCard.getMsgType() == 1) {
                return meetingMessageCard.getMsgContent();
            } else {
                // For any msgType other than 1, the card must hold at least one material, and the
                // first must be a MeetingMessageMaterial; its title is used.
                return meetingMessageCard.getMaterials().get(0).getTitle();
            }
        } else {
            return content;
        }

    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMakeDate() {
        return makeDate;
    }

    public void setMakeDate(long makeDate) {
        // The stored value is the result of processTimeToPhpTime, not the raw argument.
        this.makeDate = DatetimeUtil.processTimeToPhpTime(makeDate);
    }

    public int getMaker() {
        return maker;
    }

    public void setMaker(int maker) {
        this.maker = maker;
    }

    public int getReceiver() {
        return receiver;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExpend() {
        return expend;
    }

    public void setExpend(String expend) {
        this.expend = expend;
    }

    public String getMakerName() {
        return makerName;
    }

    public void setMakerName(String makerName) {
        this.makerName = makerName;
    }

    public String getMakerFace() {
        return makerFace;
    }

    public void setMakerFace(String makerFace) {
        this.makerFace = makerFace;
    }

    @SerializedName(value = "others")
    private ArrayList<MeetingMessageCard> cards;

    public ArrayList<MeetingMessageCard> getCards() {
        return cards;
    }

    public void setCards(ArrayList<MeetingMessageCard> cards) {
        this.cards = cards;
    }

    public String toJsonString() {
        // Default Gson omits null fields, unlike Meeting.toJsonString. Fields without
        // @SerializedName, such as audio, sendStatus and JobId, are written under their own names.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @SerializedName(value = "cacheId")
    private int cacheId;

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    private int sendStatus;

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    private long JobId;

    public long getJobId() {
        return JobId;
    }

    public void setJobId(long jobId) {
        JobId = jobId;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o instanceof MeetingMessage) {
            MeetingMessage tmpMsg = (MeetingMessage) o;

            // Matching ids alone make two messages equal.
            if (tmpMsg.id == id) {
                return true;
            }

            // Messages with different ids still match when both carry the same negative cacheId. A
            // cacheId of zero or above never counts.
            if (tmpMsg.cacheId < 0 && tmpMsg.cacheId == cacheId) {
                return true;
            }

        }

        return false;
    }

}
