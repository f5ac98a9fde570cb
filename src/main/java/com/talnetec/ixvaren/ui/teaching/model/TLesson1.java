/*
 * Models one node of a lesson tree that Gson fills from JSON, with the serialized names ext,
 * children, is_dir, study_status and preview_url mapped onto fields. Directory nodes are shown as
 * chapters or units, and all other nodes are lessons, depending on isDir and isFirstDir. For a
 * lesson, the extension picks a list icon. The title plus extension is checked by FileUtil to pick
 * a browse mode, and that mode picks the URL: previewUrl for web pages, or a cloud-disk download
 * link built from key otherwise.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import cn.ixvaren.android.utils.FileUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

public class TLesson1 extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final int ITEM_TYPE_CHAPTER = 0; // 章
    public static final int ITEM_TYPE_UNIT = 1; // 节
    public static final int ITEM_TYPE_LESSON = 2; // 课件

    /**
     * The BROWSE_MODE values are what getBrowseMode returns, and getBrowseUrl uses them to choose
     * between previewUrl and a download link.
     */
    public static final int BROWSE_MODE_VIDEO = 1; // 视频、音频
    public static final int BROWSE_MODE_WEB = 2; // 网页
    public static final int BROWSE_MODE_IMAGE = 3; // 图片
    public static final int BROWSE_MODE_UNKNOWN = 4; //不认识的类型

    private String id;
    private String title; // 课件名称
    @SerializedName("ext")
    private String extension; // 课件类型
    @SerializedName("children")
    private List<TLesson1> childrenList; // 子课程列表

    @SerializedName("is_dir")
    private boolean isDir;
    @SerializedName("study_status")
    private int studyStatus; // 学习状态
    @SerializedName("preview_url")
    private String previewUrl; // 课件浏览URL（针对网页）
    private String key; // 网盘下载key
    /**
     * Compared with 3 in getLessonTypeIcon, where only spreadsheets with type 3 get the test-paper
     * icon.
     */
    private int type;
    /**
     * Only read when isDir is true, to tell chapters from units.
     */
    private boolean isFirstDir;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public List<TLesson1> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<TLesson1> childrenList) {
        this.childrenList = childrenList;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getStudyStatus() {
        return studyStatus;
    }

    public void setStudyStatus(int studyStatus) {
        this.studyStatus = studyStatus;
    }

    public boolean isFirstDir() {
        return isFirstDir;
    }

    public void setFirstDir(boolean firstDir) {
        isFirstDir = firstDir;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * A directory with isFirstDir set is a chapter and any other directory is a unit; isFirstDir
     * is ignored for non-directories, which are always lessons.
     */
    public int getItemType() {
        if (isDir) {
            if (isFirstDir) {
                return ITEM_TYPE_CHAPTER;
            }

            return ITEM_TYPE_UNIT;
        }

        return ITEM_TYPE_LESSON;
    }

    /**
     * Checks run in order and the first match wins, so an xls with type 3 gets the test-paper
     * icon, while an xls of any other type falls through every later check to the default icon.
     * extension must be non-null, since each check calls equals on it.
     */
    public int getLessonTypeIcon() {
        if ((extension.equals("xls") || extension.equals("xlsx")) && type == 3) {
            return R.drawable.lesson_icon_test_paper;
        }

        if (extension.equals("ppt") || extension.equals("pptx")) {
            return R.drawable.lesson_icon_ppt;
        }

        if (extension.equals("txt")) {
            return R.drawable.lesson_icon_text;
        }

        // Matching tests whether "." plus the extension is a substring of this semicolon-separated
        // string, e.g. "mkv" becomes ".mkv", which is found, giving the video icon.
        String videoExtensions = ".avi;.rmvb;.rm;.asf;.divx;.mpg;.mpeg;.mpe;.wmv;.mp4;.mkv;.vob;.m4v;.mov;";

        if (videoExtensions.contains("." + extension)) {
            return R.drawable.lesson_icon_video;
        }

        if (extension.equals("doc") || extension.equals("docx")) {
            return R.drawable.lesson_icon_word;
        }

        String audioExtensions = ".ogg;.mp3;.amr";
        if (audioExtensions.contains("." + extension)) {
            return R.drawable.lesson_icon_audio;
        }

        return R.drawable.lesson_icon_default;
    }

    /**
     * Title and extension are joined so FileUtil can judge by file name, e.g. "Intro" and "pdf"
     * give "Intro.pdf". Checks run web, then play, then image, so a name accepted by several
     * checks takes the earliest mode.
     */
    public int getBrowseMode() {
        // 加上扩展名
        String fileName = title + "." + extension;
        if (FileUtil.isSupportOpenOnline(fileName)) {
            return BROWSE_MODE_WEB;
        } else if (FileUtil.isSupportPlay(fileName)) {
            return BROWSE_MODE_VIDEO;
        } else if (FileUtil.isSupportImage(fileName)) {
            return BROWSE_MODE_IMAGE;
        }

        return BROWSE_MODE_UNKNOWN;
    }

    /**
     * Web mode returns previewUrl as is; video, image and unknown modes all download from the
     * cloud-disk server with key as the sk query parameter, e.g. key "abc" gives the root URL
     * followed by "?sk=abc".
     */
    public String getBrowseUrl() {
        int mode = getBrowseMode();
        if (mode == BROWSE_MODE_WEB) {
            return previewUrl;
        } else if (mode == BROWSE_MODE_VIDEO || mode == BROWSE_MODE_IMAGE || mode == BROWSE_MODE_UNKNOWN) {
            return AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL  + "?sk=" + key;
        }

        return "";
    }

    /**
     * hashCode and equals use id alone, so two nodes with the same id are equal even if their
     * titles or children differ, and two nodes with null id are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TLesson1 other = (TLesson1) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
