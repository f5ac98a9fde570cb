/*
 * Describes a draggable space of type course, teacher or recommend, identified by its numeric id
 * joined with its type. Only @Expose fields go into toJsonString, so hasAdded is left out of the
 * JSON. Locked spaces cannot be dragged and sort ahead of unlocked ones, and locked spaces are
 * ordered among themselves by sort.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.heaven7.android.dragflowlayout.IDraggable;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TSpace extends BaseTModel implements IDraggable {

    public static final String TYPE_COURSE = "course";
    public static final String TYPE_TEACHER = "teacher";
    public static final String TYPE_RECOMMEND = "recommend";

    @Expose
    private int sort; // 排序字段
    @Expose
    private long id;
    @Expose
    private String name; // 名称
    @Expose
    private String type; // 类型(course/recommend/teacher)
    /**
     * Defaults to 1, so a space from any constructor counts as displayed until display is set to
     * 0.
     */
    @Expose
    private int display = 1; // 是否显示
    @Expose
    private int locked; // 是否锁定

    private boolean hasAdded; // 是否已经添加

    public TSpace() {
    }

    public TSpace(long id, String name, String type, int locked) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.locked = locked;
    }

    public TSpace(long id, String name, String type, int locked, boolean hasAdded) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.locked = locked;
        this.hasAdded = hasAdded;
    }

    /**
     * Concatenates the numeric id and the raw type field, e.g. id 5 and "teacher" give "5teacher",
     * so the same number under two types makes two distinct spaces; equals compares this string.
     */
    public String getId() {
        return id + type;
    }

    public long getRelbevanceId() {
        return id;
    }


    public void setRelevanceId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return StringUtil.genEllipticalString(name, 8);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A type that StringUtil.isEmpty accepts reads as course here, but getId and getCategoryName
     * read the raw field instead.
     */
    public String getType() {
        if (StringUtil.isEmpty(type)) {
            return TYPE_COURSE;
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategoryName() {
        String category = "其它";
        if (TYPE_TEACHER.equals(type)) {
            category = "教师";
        } else if (TYPE_COURSE.equals(type)) {
            category = "课程";
        } else if (TYPE_RECOMMEND.equals(type)) {
            category = "推荐";
        }
        return category;
    }

    /**
     * Only the value 1 counts as locked; 0 or any other value leaves the space draggable.
     */
    public boolean isLocked() {
        return locked==1;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean hasAdded() {
        return hasAdded;
    }

    public void setHasAdded(boolean hasAdded) {
        this.hasAdded = hasAdded;
    }

    /**
     * Any non-zero display counts as shown, while the setter only ever writes 1 or 0.
     */
    public boolean needDisplayOnFirstGet() {
        return display != 0;
    }

    public void setNeedDisplayOnFirstGeet(boolean needDisplayOnFirstGet) {
        this.display = needDisplayOnFirstGet ? 1 : 0;
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    /**
     * The returned list holds one locked recommend space with id -1, whose getId is "-1recommend".
     */
    public static List<TSpace> genRegularSpaceList() {
        List<TSpace> result = new ArrayList<>();
        result.add(new TSpace(-1, "推荐", TSpace.TYPE_RECOMMEND, 1)); // 推荐空间默认存在
        return result;
    }

    @Override
    public boolean isDraggable() {
        return !isLocked();
    }

    /**
     * A locked space comes first (-1 against an unlocked one). Two locked spaces are ordered by
     * sort, e.g. sort 2 against 5 gives -3. Two unlocked spaces, or a non-TSpace, compare as 0.
     */
    @Override
    protected int getCompareVal(BaseModel obj) {
        if (obj instanceof TSpace) {
            TSpace s = (TSpace) obj;
            if (this.isLocked() && !s.isLocked()) {
                return -1;
            } else if (!this.isLocked() && s.isLocked()) {
                return 1;
            } else if (this.isLocked() && s.isLocked()) {
                return sort - s.sort;
            }
        }
        return 0;
    }

    /**
     * Matches any TSpace, including subclasses, whose getId string is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o instanceof TSpace) {
            TSpace space = (TSpace) o;
            return this.getId().equals(space.getId());
        }

        return false;
    }
}
