/*
 * File attachment that can be filled either by Gson, through annotated fields that also accept
 * alternate keys, or by hand from a JSONObject. Type and size details live in the nested FileInfo.
 * URLs stored as relative paths are completed against the server upload address.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachFile extends TypeData {
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName(value = "attach_id", alternate = "mId")
	private String mId;

    @Expose
    @SerializedName("file_name")
	private String mName;

	@Expose
	private String type = "file";

	@Expose
	@SerializedName("file_info")
	private FileInfo fileInfo;
	
	@Expose
	@SerializedName("picurl")
	private String fileUrl;

	public class FileInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		@Expose
		@SerializedName(value = "extname", alternate = "mType")
		private String extname;

		@Expose
		@SerializedName("curname")
		private String mTypeData;

		@Expose
		@SerializedName("filesize")
		private long mSize;
	}

	public AttachFile() {
	}

	/**
	 * attach_id and file_name are required, so getString throws JSONException when either is
	 * missing; picurl and file_info are optional.
	 */
	public AttachFile(JSONObject json) throws JSONException {
		mId = json.getString("attach_id");
		mName = json.getString("file_name");
		if (json.has("picurl"))
			fileUrl = json.getString("picurl");
		
		if (json.has("file_info")) {
			String file_info = json.getString("file_info");
			fileInfo = new FileInfo();
			// file_info is read as text and parsed again; when it reads as "null", extname
			// defaults to "rar" and size to 0.
			if (file_info != null && !file_info.equals("null")) {
				JSONObject file_info_json = new JSONObject(file_info);
				fileInfo.mTypeData = file_info_json.getString("curname");
				fileInfo.extname = file_info_json.getString("extname");
				fileInfo.mSize = file_info_json.getLong("filesize");
			} else {
				fileInfo.extname = "rar";
				fileInfo.mSize = 0;
			}
		}
	}

	/**
	 * 生成缓存名字。生成的规则为：attach_id_filename
	 */
	public String genCacheName() {
		// Example: id "12" and name "a.pdf" give "12_a.pdf".
		return mId + "_" + mName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public long getSize() {
		// 0 when no file_info was present.
		return fileInfo != null ? fileInfo.mSize : 0;
	}

	public String getFileUrl() {
		if (StringUtil.isUrl(fileUrl)) {
			return fileUrl;
		} else {
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + fileUrl;
		}
	}
}
