/*
 * Picture attachment holding large, middle and thumbnail addresses that can come from Gson, a
 * JSONObject or direct strings. Getters return absolute URLs and local file paths unchanged and
 * put the server upload address in front of other values. Two pictures are equal when their large
 * URLs match, and hashCode agrees with that.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachPic extends TypeData {
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("thumburl")
    protected String thumbUrl;

	@Expose
	@SerializedName("thumbmiddleurl")
	private String thumbMiddleUrl;

	@Expose
	@SerializedName("picurl")
	private String picUrl;

	@Expose
	@SerializedName("file_name")
    protected String fileName;

	@Expose
	@SerializedName("url")
    protected String url;

	@Expose
	@SerializedName("type_data")
	protected String typeData;

	@Expose
    @SerializedName("attach_id")
	private String attachId;
	
	@Expose
	@SerializedName("type")
	private String type = "image";

	protected String desc = "";

    protected String jsonString;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public AttachPic() {

    }

	/**
	 * picurl and thumbmiddleurl are required and attach_id is optional; the file name is then
	 * taken from picUrl.
	 */
	public AttachPic(JSONObject json) throws JSONException {
		picUrl = json.getString("picurl");
		thumbMiddleUrl=	json.getString("thumbmiddleurl");

        if (json.has("attach_id")) {
			attachId = json.getString("attach_id");
		}

		genPicName();
	}

    public AttachPic(String larges) {
		picUrl = larges;
	}

	public AttachPic(String thumb, String medium, String big) {
		thumbUrl = thumb;
		thumbMiddleUrl = medium;
		picUrl = big;
	}

	/**
	 * 用picurl的最后一段作为图片名称
	 */
	private void genPicName() {
			// Example: "a/b/c.jpg" splits into "a", "b" and "c.jpg", so fileName and typeData
			// become "c.jpg"; a value with no slash is kept whole.
			String[] as = picUrl.split("/");
			fileName = as[as.length - 1];
			typeData = fileName;
	}
	public String getThumbUrl() {

		// thumbUrl is not consulted; the middle-size address serves as the thumbnail.
		return getThumbMiddleUrl();
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	
	/**
	 * Without a middle-size URL (a picture built from its large URL only) the large picture's URL
	 * is returned.
	 */
	public String getThumbMiddleUrl() {
		if (thumbMiddleUrl == null) {
			return getPicUrl();
		}
		// 本地图片或者网络图片直接返回
		if (StringUtil.isUrl(thumbMiddleUrl) ||
				thumbMiddleUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
			return thumbMiddleUrl;
		} else {
			// Example: a relative path "x/y.jpg" becomes SERVER_STORAGE_UPLOAD_URL + "x/y.jpg".
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + thumbMiddleUrl;
		}
	}

	
	public void setThumbMiddleUrl(String thumbMiddleUrl) {
		this.thumbMiddleUrl = thumbMiddleUrl;
	}

	public String getPicUrl() {
		// 本地图片或者网络图片直接返回
		if (StringUtil.isUrl(picUrl) ||
				picUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
			return picUrl;
		} else {
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + picUrl;
		}
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getAttachId() {
		return attachId;
	}
	
	public void setAttachId(String attachId){
		this.attachId = attachId;
	}
	
	/**
	 * Sets type back to "image", its starting value.
	 */
	public void fuck(){
		type = "image";
	}

	public String getUrl() {
		// Local file paths are not exempt here, unlike getPicUrl, so they get the upload prefix.
		if (StringUtil.isUrl(url)) {
			return url;
		} else {
            return AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof AttachPic) {
			AttachPic att = (AttachPic) o;
			return this.picUrl.equals(att.picUrl);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes only picUrl, matching equals; a null picUrl hashes to 0.
		return picUrl == null ? 0 : picUrl.hashCode();
	}

    public String getJsonString() {
        return jsonString;
    }

    public AttachPic setJsonString(String jsonString) {
        this.jsonString = jsonString;
        return this;
    }

    public String toJsonString() {
        // A plain Gson instance ignores @Expose, so fields without it, such as desc, are written
        // too; AttachVideo's toJsonString keeps only exposed fields.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
