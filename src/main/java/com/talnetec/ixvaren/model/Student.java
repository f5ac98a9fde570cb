/*
 * Holds a roll-call student record mapped by Gson. The meaning of status depends on the roll-call
 * mode, and cardId and status are the values changed during a session.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 点名中的学生。status：NFC 点名中 -1 未处理、0 出勤、1 缺勤；自动点名的处理结果中
 * -1 已到、1 缺勤、2 请假、3 迟到、4 早退
 */
public class Student extends BaseModel {
    private static final long serialVersionUID = 1L;

    /** 学号 */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("face")
    private String face;
    /** 本次刷卡点名中刷过的卡号 */
    @SerializedName("card_id")
    private String cardId;
    /**
     * Stays 0 when the key is absent from the JSON. In NFC roll call, 0 reads as present, not as
     * unprocessed.
     */
    @SerializedName("status")
    private int status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
