/*
 * Generic Gson model of a serving-account card. Subclasses such as MeetingMessageCard and
 * ClassroomMessageCard bind M to their own material class.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 服务号消息中的一张卡片：文字（msgType 1）或一组图文素材
 */
public class ServingMessageCard<M extends ServingMessageMaterial> extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("msg_type")
    private int msgType;
    @SerializedName("msg_content")
    private String msgContent;
    /**
     * Has no default, so it is null when the JSON has no "materials".
     */
    private ArrayList<M> materials;

    public int getMsgType() {
        return msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public ArrayList<M> getMaterials() {
        return materials;
    }
}
