/*
 * Column entry with a type, key and title. It is built by the three-argument constructor, or empty
 * through the no-argument one, and is read through getters only.
 */
package com.talnetec.ixvaren.ui.teaching.model;

/**
 * 栏目：专题课程（key 为专题），或搜索结果中的“更多课程”“更多教师”（key 为搜索关键字）
 */
public class TColumn extends BaseTModel {
    private static final long serialVersionUID = 1L;

    /**
     * These are the only non-empty type values defined here; both mark a "more" column in search
     * results.
     */
    public static final String TYPE_MORE_COURSE = "more_course";
    public static final String TYPE_MORE_TEACHER = "more_teacher";

    private String type; // 为空时是专题
    private String key;
    private String title;

    public TColumn() {
    }

    public TColumn(String type, String key, String title) {
        this.type = type;
        this.key = key;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
