/*
 * Model for one course chat message. It carries the server fields plus the local cacheId and jobId
 * used while sending. processTypeData lifts a "common_card" entry out of the typeData list into
 * commonCard, and equality is decided by cacheId alone.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.ui.teaching.model.typedata.TCourseMessageTypeData;

import java.util.ArrayList;
import java.util.List;

public class TCourseMessage extends BaseTModel {
    public static final int TYPE_COMMON = 1;

    /**
     * A static, mutable list that holds only TYPE_COMMON after class initialisation.
     */
    public static final List<Integer> MESSAGE_TYPE_LIST = new ArrayList<>();

    static {
        MESSAGE_TYPE_LIST.add(TYPE_COMMON);
    }

    private long cacheId; //缓存本地消息的id
    private long jobId; //发送消息的job的id
    private String messageId;
    private long courseId;
    private String content;
    private int type;
    private long timestamp;
    private TUser sender;
    private int sendStatus; // 发送状态
    private int audioReaded;
    private TCourseMessageCommonCard commonCard;
    private List<TCourseMessageTypeData> typeData;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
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

    /**
     * The argument passes through DatetimeUtil.processTimeToPhpTime, so getTimestamp returns the
     * converted value, which need not equal what was passed in.
     */
    public void setTimestamp(long time) {
        this.timestamp = DatetimeUtil.processTimeToPhpTime(time);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TUser getSender() {
        return sender;
    }

    public void setSender(TUser sender) {
        this.sender = sender;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getCacheId() {
        return cacheId;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public int getAudioReaded() {
        return audioReaded;
    }

    public void setAudioReaded(int audioReaded) {
        this.audioReaded = audioReaded;
    }

    public TCourseMessageCommonCard getCommonCard() {
        return commonCard;
    }

    public void setCommonCard(TCourseMessageCommonCard commonCard) {
        this.commonCard = commonCard;
    }

    /**
     * 将typeData由List转换为对象集合操作起来比较方便
     */
    public void processTypeData(){
        // typeData has no setter here, so this only acts on whatever list the object was built
        // with; a null or empty list leaves commonCard unchanged.
        if (typeData == null || typeData.size() == 0) {
            return;
        }

        for (TCourseMessageTypeData tData : typeData) {
            String type = tData.getType();

            if (tData.getValue() == null) {
                continue;
            }

            // Entries with a null value are skipped above. If several entries are "common_card",
            // the last one wins.
            if (type.equals("common_card")){
                commonCard= (TCourseMessageCommonCard) tData.getValue();
            }


        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof TCourseMessage) {
            long cacheId = ((TCourseMessage) o).cacheId;
            // Only a nonzero cacheId on the other object can match, so two messages that both have
            // cacheId 0 are never equal, even when they are the same instance.
            if (cacheId != 0 && this.cacheId == cacheId) {
                return true;
            }
        }

        return false;
    }


}
