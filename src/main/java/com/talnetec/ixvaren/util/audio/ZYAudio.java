/*
 * Models one voice clip as a serializable TypeData with a URL, a duration and a file name, filled
 * from a JSON object or through setters. The stored URL is used as-is when it is already a URL or
 * a local file reference; otherwise it is appended to the app's voice storage base. The local path
 * is either the file-prefixed path itself or the file name inside the voice cache directory. A
 * status field, which is not serialized, lets a player mark the clip idle, loading or playing.
 * Equality and hashing use only the stored URL.
 */
package com.talnetec.ixvaren.util.audio;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.model.TypeData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAudio extends TypeData {

	private static final long serialVersionUID = 1L;

	public static enum AudioStatus {
		PLAYING, IDLE, LOADING
	};

	@Expose
	@SerializedName("url")
	private String audioUrl;

	@Expose
	private int duration;
	
	@Expose
	@SerializedName("file_name")
	private String fileName;

	private AudioStatus status = AudioStatus.IDLE;
	
	private String type = "voice";

	public ZYAudio() {
	}

	/**
	 * All three keys are required, because getString and getInt throw JSONException when a key is
	 * missing.
	 */
	public ZYAudio(JSONObject obj) throws JSONException {
		audioUrl = obj.getString("url");
		duration = obj.getInt("duration");
		fileName = obj.getString("file_name");
	}

	public String getAudioUrl() {
		// For example, a stored "voice/a.amr" is neither a URL nor file-prefixed, so the result is
		// VOICE_STORAGE_URL + "voice/a.amr". A null audioUrl reaches startsWith here.
		if (StringUtil.isUrl(audioUrl)||audioUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
			return audioUrl;
		} else {
			return AppConfig.VOICE_STORAGE_URL + audioUrl;
		}
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public AudioStatus getStatus() {
		return status;
	}

	public void setStatus(AudioStatus status) {
		this.status = status;
	}
	public String getAudioLocalPath(){
		String path;
		if(audioUrl.startsWith(LoadImageUtil.PREFIX_FILE)){
			path = audioUrl.replace(LoadImageUtil.PREFIX_FILE, "");
		}else{
			// For a remote clip the path comes from fileName, not from the URL, so fileName must
			// be set for the cache lookup and the download target to work.
			path = StorageUtil.getVoiceCacheDir().getAbsolutePath()+File.separator+fileName;
		}
		return path;
	}
	@Override
	public boolean equals(Object o) {
		// Two objects built for the same clip on different screens compare equal because only the
		// URL is compared. The player relies on this to recognise a repeated tap.
		if (o instanceof ZYAudio) {
			ZYAudio a = (ZYAudio) o;
			if (a.audioUrl.equals(audioUrl)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		return audioUrl == null ? 0 : audioUrl.hashCode();
	}
	// 判断音频是否已经在本地目录中存在
	public boolean hasSavedToLocalAudioCache() {
		final File file;
		if(audioUrl.startsWith(LoadImageUtil.PREFIX_FILE)){
			String path = audioUrl.replace(LoadImageUtil.PREFIX_FILE, "");
			file = new File(path);
		}else{
			file = new File(StorageUtil.getVoiceCacheDir(), fileName);
		}
		// A directory with the clip's name does not count as cached.
		return file.exists() && file.isFile();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String toJsonString() {
		// Only url, duration and file_name are written, under their serialized names.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson.toJson(this);
	}

}
