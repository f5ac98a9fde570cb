/*
 * Models the same space as TSpace, but with a string id. Its composite id joins id with getType(),
 * so a type that StringUtil.isEmpty accepts counts as course. Equality checks id and getType()
 * field by field on objects of exactly this class. Locked spaces cannot be dragged and sort first,
 * ordered by sort, and JSON output holds only @Expose fields.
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

public class TSpace1 extends BaseTModel implements IDraggable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_COURSE = "course";
    public static final String TYPE_TEACHER = "teacher";
    public static final String TYPE_RECOMMEND = "recommend";

    @Expose
    private int sort; // 排序字段
    @Expose
    private String id;
    @Expose
    private String name; // 名称
    @Expose
    private String type; // 类型(course/recommend/teacher)
    @Expose
    private int display = 1; // 是否显示
    @Expose
    private int locked; // 是否锁定

    private boolean hasAdded; // 是否已经添加

    public TSpace1() {

    }

    public TSpace1(String id, String name, String type, int locked) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.locked = locked;
    }

    public TSpace1(String id, String name, String type, int locked, boolean hasAdded) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.locked = locked;
        this.hasAdded = hasAdded;
    }

    /**
     * Uses getType(), so an empty type adds "course", e.g. id "12" with an empty type gives
     * "12course".
     */
    public String getId() {
        return id + getType();
    }

    /**
     * Returns the raw id without the type suffix, the same value setRelevanceId stores.
     */
    public String getRelbevanceId() {
        return id;
    }


    public void setRelevanceId(String id) {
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

    public String getType() {
        if (StringUtil.isEmpty(type)) {
            return TYPE_COURSE;
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the raw type field, so an empty type falls to "其它" even though getType() reports
     * course.
     */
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

    public boolean isLocked() {
        return locked==1;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    /**
     * Always returns 1 whatever was stored; needDisplayOnFirstGet and toJsonString still read the
     * display field itself.
     */
    public int getDisplay() {
        return 1;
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
     * Builds TSpace objects, not TSpace1, holding the locked recommend space with numeric id -1.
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
     * Locked before unlocked, two locked spaces ordered by sort difference, e.g. 4 against 1 gives
     * 3, and every other pairing gives 0.
     */
    @Override
    protected int getCompareVal(BaseModel obj) {
        if (obj instanceof TSpace1) {
            TSpace1 s = (TSpace1) obj;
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
     * Requires the exact same runtime class, compares id with null-safe equality, then compares
     * types through getType(), matching how getId builds its suffix.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TSpace1 other = (TSpace1) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (getType() == null) {
            if (other.getType() != null)
                return false;
        } else if (!getType().equals(other.getType()))
            return false;
        return true;
    }
}
