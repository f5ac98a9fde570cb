package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassSendHistory extends BaseModel {

    private static final long serialVersionUID = 1L;

    @Expose
    private int id;

    @Expose
    private long ctime;

    @Expose
    private String content;

    @Expose
    @SerializedName("group")
    private List<Struct> structList;

    private String typeDataJson;
    private ZYAudio audio;
    private List<AttachPic> attachPicList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        // Stores the result of DatetimeUtil.processTimeToPhpTime, so getCtime returns that
        // converted value rather than the raw argument.
        this.ctime = DatetimeUtil.processTimeToPhpTime(ctime);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Struct> getStructList() {
        return structList;
    }

    public void setStructList(List<Struct> structList) {
        this.structList = structList;
    }

    public String getTypeDataJson() {
        return typeDataJson;
    }

    public void setTypeDataJson(String typeDataJson) {
        this.typeDataJson = typeDataJson;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public List<AttachPic> getAttachPicList() {
        return attachPicList;
    }

    public void setAttachPicList(List<AttachPic> attachPicList) {
        this.attachPicList = attachPicList;
    }

    public String toJson() {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(this);
    }

    /**
     * A null or empty typeDataJson returns at once and leaves audio and attachPicList untouched.
     */
    public void setupTypeData() {

        if (typeDataJson == null || typeDataJson.equals("")) {
            return;
        }

        // A JSONException stops parsing. Items read before the failing element are kept.
        try {
            JSONArray jArray = new JSONArray(typeDataJson);
            String type = null;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);

                // When an element has both keys, "name" wins over "type".
                if (jObj.has("name")) {
                    type = jObj.getString("name");
                } else if (jObj.has("type")) {
                    type = jObj.getString("type");
                }

                if (type.equals("voice")) {
                    this.audio = new ZYAudio(jObj.getJSONObject("value"));
                } else if (type.equals("image")) {
                    // The list is created on the first image only, so it stays null when there are
                    // no images.
                    if (attachPicList == null)
                        attachPicList = new ArrayList<AttachPic>();
                    attachPicList.add(new AttachPic(jObj));
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * 生成发给的人String
     */
    public String genSendToString() {
        // structList must be non-null and non-empty. Names are joined with a full-width comma and
        // the trailing comma is cut off: A and B give "A，B，", then "A，B".
        String sendToString = "";
        for (Struct struct : structList) {
            sendToString += struct.getName() + "，";
        }
        sendToString = sendToString.substring(0, sendToString.length() - 1);
        return sendToString;
    }
}
