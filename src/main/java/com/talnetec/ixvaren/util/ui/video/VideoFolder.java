/*
 * Holds a folder name and the list of VideoInFolder entries inside it. Two folders are equal when
 * their names are equal, whatever their video lists hold.
 */
package com.talnetec.ixvaren.util.ui.video;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频文件夹
 */
public class VideoFolder {

	private String folderName;
	private List<VideoInFolder> videoList = new ArrayList<VideoInFolder>();

	public VideoFolder(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public List<VideoInFolder> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<VideoInFolder> videoList) {
		this.videoList = videoList;
	}
	
	/**
	 * Equality compares only folderName, and hashCode hashes only that name, so equal folders
	 * share a hash even when their video lists differ.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof VideoFolder) {
			return ((VideoFolder) o).folderName.equals(this.folderName);
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return folderName == null ? 0 : folderName.hashCode();
	}

}
