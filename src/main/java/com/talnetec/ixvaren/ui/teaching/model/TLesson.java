/*
 * Model for one node of a course outline, which can be a chapter, a unit or a lesson. getItemType
 * derives chapter versus unit from the type field, and isNeedShow, the icon, the file suffix and
 * the browse mode are computed from itemType, type and mediaName. Identity depends only on id.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.R;

public class TLesson extends BaseTModel {
    // 课件类型常量
    public static final String ITEM_TYPE_CHAPTER = "chapter";
    public static final String ITEM_TYPE_UNIT = "unit";
    public static final String ITEM_TYPE_LESSON = "lesson";

    public static final String LESSON_TYPE_PPT = "ppt";
    public static final String LESSON_TYPE_VIDEO = "video";
    public static final String LESSON_TYPE_TESTPAPER = "testpaper";
    public static final String LESSON_TYPE_AUDIO = "audio";
    public static final String LESSON_TYPE_PDF = "pdf";
    public static final String LESSON_TYPE_TEXT = "text";
    public static final String LESSON_TYPE_WORD = "document";

    // 课件浏览方式
    public static final int BROWSE_MODE_VIDEO = 1;
    public static final int BROWSE_MODE_WEB = 2;

    private long id;
    private long courseId;
    private long parentId;
    private String itemType;
    private int number;
    private String title;

    /**
     * The stored flag is used only for non-chapter items; chapters are always shown.
     */
    private boolean needShow;

    private long mediaId;
    private String type;
    private String mediaName;
    private Object content;

    private String mediaUri;

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * itemType and, for chapters, type must be non-null. An item stored as "chapter" stays a
     * chapter only when type is also "chapter"; any other type turns it into a unit.
     */
    public String getItemType() {//标识单元，节，课件
        if (itemType.equals(ITEM_TYPE_LESSON)) {
            return ITEM_TYPE_LESSON;
        }
        if (itemType.equals(ITEM_TYPE_CHAPTER)) {
            if (type.equals("chapter")) {
                return ITEM_TYPE_CHAPTER;
            } else {
                return ITEM_TYPE_UNIT;
            }
        }
        // Values other than lesson and chapter, including "unit" itself, are returned unchanged.
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Depends on getItemType, so an item stored as chapter but with a non-chapter type uses its
     * stored flag.
     */
    public boolean isNeedShow() {
        if (getItemType().equals(ITEM_TYPE_CHAPTER)) {
            return true;
        } else {
            return needShow;

        }
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public Object getContent() {
        return content;
    }

    /**
     * Accepts only a String, though the field and getter are typed Object.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    /**
     * 获取媒体资源的后缀，比如mp3之类的
     *
     * @return
     */
    public String getMediaFileSuffixName() {
        // The suffix comes from mediaName, for example "talk.Mp3" becomes "mp3". A null name, or
        // one without a dot, gives "".
        if (mediaName == null) {
            return "";
        }

        int index = mediaName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }

        return mediaName.substring(index + 1).toLowerCase();
    }

    /**
     * type must be non-null. "pdf" has no branch of its own.
     */
    public int getLessonTypeIcon() {
        if (type.equals(LESSON_TYPE_PPT)) {
            return R.drawable.lesson_icon_ppt;
        } else if (type.equals(LESSON_TYPE_TEXT)) {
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
        // Unmatched types, pdf included, get the default icon, unlike TFile, which falls back to
        // the word icon.
        return R.drawable.lesson_icon_default;
    }

    /**
     * Only audio and video use the player; every other type opens in web mode.
     */
    public int getBrowseMode() {
        if (type.equals(LESSON_TYPE_AUDIO)
                || type.equals(LESSON_TYPE_VIDEO)) {
            return BROWSE_MODE_VIDEO;
        }
        return BROWSE_MODE_WEB;
    }

    /**
     * Same folding as TFile: id 7 yields 31 + 7 = 38, so equal ids always share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * Exact class plus equal id; other fields such as title or courseId are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TLesson other = (TLesson) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
