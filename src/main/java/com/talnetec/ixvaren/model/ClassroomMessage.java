/*
 * Message posted in a classroom, mapped from JSON by Gson. Its display text is derived from the
 * attached cards when there are any and from the plain content field otherwise. Identity rests on
 * a non-zero server id or, for locally cached entries, on a shared negative cacheId. The time
 * setter normalizes values through DatetimeUtil, while sendStatus, jobId and audio have no
 * @SerializedName and are mapped by their field names.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;

public class ClassroomMessage extends BaseTypeDataModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content; // 消息内容
    @SerializedName("makedate")
    private long makeDate; // 消息推送时间
    @SerializedName("maker")
    private int maker; // 消息推送者id（服务提供者id）
    @SerializedName("maker_name")
    private String makerName; // 消息推送者name（服务提供者名称）
    @SerializedName("maker_face")
    private String makerFace; // 消息推送者头像
    @SerializedName("receiver")
    private int receiver; // 接收者id（被推送的用户id）
    @SerializedName("expend")
    private String expend; // 消息的分享信息
    /**
     * Mapped from the JSON key "others"; when non-empty it overrides content in getContent.
     */
    @SerializedName("others")
    private ArrayList<ClassroomMessageCard> cards;
    @SerializedName("cacheId")
    private int cacheId;
    @SerializedName("serviceid")
    private int servingId;
    /**
     * Used as this message's send status; Classroom reports it for the group's latest message.
     */
    private int sendStatus;
    private long jobId;

    public static final int TYPE_FROM_USER = 0;
    public static final int TYPE_FROM_PROVIDER = 1;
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

    private ZYAudio audio;

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public String getContent() {
        // 有卡片时取最后一张卡片的文字或其首个素材的标题
        if (cards != null && cards.size() != 0) {
            ClassroomMessageCard card = cards.get(cards.size() - 1);
            // Only msgType 1 is read as a text card; every other type reads getMaterials().get(0),
            // so such a card needs at least one material. The content field is ignored whenever
            // cards exist.
            if (card.getMsgType() == 1) {
                return card.getMsgContent();
            } else {
                return card.getMaterials().get(0).getTitle();
            }
        } else
            return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMakeDate() {
        return makeDate;
    }

    public void setMakeDate(long makeDate) {
        // The getter may return a different number from the one passed here. Gson sets the field
        // by reflection, so values parsed from JSON skip this conversion.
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

    public ArrayList<ClassroomMessageCard> getCards() {
        return cards;
    }

    public void setCards(ArrayList<ClassroomMessageCard> cards) {
        this.cards = cards;
    }

    public String toJsonString() {
        // A plain Gson instance omits null fields from the output.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof ClassroomMessage) {
            ClassroomMessage that = (ClassroomMessage) o;

            // An id of 0 never matches, so two messages with no server id are told apart only by
            // cacheId; since the ids are equal, checking one side is enough.
            if (that.id != 0 && that.id == this.id) {
                return true;
            }
            // Only negative cache ids count. For example, two copies with id 0 and cacheId -5 are
            // equal, but two with id 0 and cacheId 3 are not.
            if (that.cacheId < 0 && that.cacheId == this.cacheId) {
                return true;
            }
        }

        return false;
    }
}
