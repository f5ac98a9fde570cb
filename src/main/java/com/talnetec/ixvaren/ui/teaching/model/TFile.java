/*
 * Course-file model with a string type and extension. It derives a file suffix, an icon resource
 * and a browse mode from those fields; hashCode and equals depend only on id.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.R;

public class TFile extends BaseTModel{
    // 课件类型
    public static final String LESSON_TYPE_VIDEO = "video";
    public static final String LESSON_TYPE_AUDIO = "audio";
    public static final String LESSON_TYPE_TESTPAPER = "testpaper";
    public static final String LESSON_TYPE_IMAGE = "image";
    public static final String LESSON_TYPE_WORD = "document";

    public static final String LESSON_TYPE_PPT = "ppt";



    // 课件浏览方式
    public static final int BROWSE_MODE_VIDEO = 1;
    public static final int BROWSE_MODE_WEB = 2;

    private long id;

    private String type;

    private String filename;

    private Object content;

    private String mediaUri;

    private String ext;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * 获取媒体资源的后缀，比如mp3之类的
     *
     * @return
     */
    public String getMediaFileSuffixName() {
        // Takes the text after the last dot in ext and lower-cases it, for example "clip.MP3"
        // becomes "mp3". A null ext or one with no dot, such as plain "mp3", gives "".
        if (ext == null) {
            return "";
        }

        int index = ext.lastIndexOf(".");
        if (index == -1) {
            return "";
        }

        return ext.substring(index + 1).toLowerCase();
    }

    /**
     * type must be non-null. The image type maps to the text icon.
     */
    public int getLessonTypeIcon() {
        if (type.equals(LESSON_TYPE_PPT)) {
            return R.drawable.lesson_icon_ppt;
        } else if (type.equals(LESSON_TYPE_IMAGE)) {
            return R.drawable.lesson_icon_text;
        } else if (type.equals(LESSON_TYPE_VIDEO)) {
            return R.drawable.lesson_icon_video;
        } else if (type.equals(LESSON_TYPE_WORD)) {
            return R.drawable.lesson_icon_word;
        } else if (type.equals(LESSON_TYPE_TESTPAPER)) {
            return R.drawable.lesson_icon_test_paper;
        } else if (type.equals(LESSON_TYPE_AUDIO)) {
            return R.drawable.lesson_icon_audio;

        }
        // Any type not matched above, including "ppt" variants spelled differently, falls back to
        // the word icon.
        return R.drawable.lesson_icon_word;
    }

    /**
     * Audio and video are browsed with the player mode; every other type, including null-free
     * unknown values, uses web mode.
     */
    public int getBrowseMode() {
        if (type.equals(LESSON_TYPE_AUDIO)
                || type.equals(LESSON_TYPE_VIDEO)) {
            return BROWSE_MODE_VIDEO;
        }
        return BROWSE_MODE_WEB;
    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves; for example, id 5 gives
     * 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass comparison means a subclass instance never equals a TFile with the same id.
        if (getClass() != obj.getClass())
            return false;
        TFile other = (TFile) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
