/*
 * Video attachment with a first-frame image, a remote url and a temporary local path. Its URL
 * getters resolve relative paths against the server upload address.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachVideo extends TypeData {
	private static final long serialVersionUID = 1L;

	@Expose
    @SerializedName("attach_id")
	private String id;

	@Expose
	@SerializedName("file_name")
	private String name;

	// 第一帧截图
	@Expose
	@SerializedName("thumb_url")
	private String imageUrl;

	@Expose
	private String url;

	/**
	 * Defaults to 1, and nothing in this class changes it.
	 */
	@Expose
	private int isVideo = 1;

	// 本地临时路径
	@Expose
	private String tempLocalPath;

	@Expose
	private String type = "video";

	@Expose
	@SerializedName("type_data")
	private String typeData;

	@Expose
    private String jsonString;

	public AttachVideo() {
	}

	/**
	 * attach_id and file_name are optional, but thumb_url and url are required, so their absence
	 * throws JSONException.
	 */
	public AttachVideo(JSONObject json) throws JSONException {
		if (json.has("attach_id"))
			id = json.getString("attach_id");
		if (json.has("file_name"))
			name = json.getString("file_name");
		imageUrl = json.getString("thumb_url");
		url = json.getString("url");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		// 本地文件
		if (imageUrl == null) {
			return "";
		} else if (imageUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
			return imageUrl;
		} else  if (StringUtil.isUrl(imageUrl)) {
			return imageUrl;
		} else {
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + imageUrl;
		}
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoDownloadUrl() {
		// Same resolution as getVideoPlayUrl: absolute URLs pass through, and other values get the
		// upload address put in front.
		if (StringUtil.isUrl(url)) {
			return url;
		} else {
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
		}
	}

	public String getVideoPlayUrl() {
		if (StringUtil.isUrl(url)) {
			return url;
		} else {
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
		}
	}

	public String getTempLocalPath() {
		return tempLocalPath;
	}

	public void setTempLocalPath(String tempLocalPath) {
		this.tempLocalPath = tempLocalPath;
	}

	public String toJsonString() {
		// Only @Expose fields are written; those without @SerializedName, such as url, isVideo and
		// tempLocalPath, appear under their field names.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().toJson(this);
	}
	
	public void fuck(){
		// Sets type back to "video", its starting value.
		type = "video";
	}

    public String getJsonString() {
        return jsonString;
    }

    public AttachVideo setJsonString(String jsonString) {
        this.jsonString = jsonString;
        return this;
    }
}
