/*
 * Holds one newsfeed channel as read from and written to JSON with Gson, and supplies the value
 * BaseModel compares channels by and the drag state used by the drag-flow layout. Integer flags
 * from the server are exposed as booleans. Locked channels are pinned to the front when sorted and
 * cannot be dragged.
 */
package com.talnetec.ixvaren.ui.newsfeed.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.heaven7.android.dragflowlayout.IDraggable;
import com.talnetec.ixvaren.model.BaseModel;

/**
 * 资讯频道对象
 */
public class NewsfeedChannel extends BaseModel implements IDraggable {

    private static final long serialVersionUID = 1L;

    /**
     * 频道id
     */
    @Expose
    private int id;

    /**
     * 频道标题
     */
    @Expose
    private String title;

    /**
     * 频道分类
     */
    @Expose
    private String category;

    /**
     * 是否是锁定的频道（不可拖动）
     */
    @Expose
    private int locked;

    /**
     * 开始显示（是否需要在资讯列表显示）
     */
    @SerializedName("show")
    private int display;

    /**
     * 排序字段
     */
    @Expose
    private int sort;

    /**
     * 是否已被添加
     */
    private boolean hasAdded;

    public NewsfeedChannel() {
    }

    public NewsfeedChannel(int id, String title, String category, int locked,
                           int display, int sort) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.locked = locked;
        this.display = display;
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isLocked() {
        // Any positive value counts as locked; zero and negative values count as unlocked, and
        // setLocked only ever writes 1 or 0.
        return locked > 0;
    }

    public void setLocked(boolean locked) {
        this.locked = locked ? 1 : 0;
    }

    public boolean hasAdded() {
        return hasAdded;
    }

    public void setHasAdded(boolean hasAdded) {
        this.hasAdded = hasAdded;
    }

    public boolean needDisplayOnFirstGet() {
        // Unlike isLocked, any non-zero value, negative included, means the channel should be
        // displayed.
        return display != 0;
    }

    public void setNeedDisplayOnFirstGeet(boolean needDisplayOnFirstGet) {
        this.display = (needDisplayOnFirstGet ? 1 : 0);
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        // Identity is the channel id alone, so two objects with the same id but different titles
        // or sort values are equal.
        if (o instanceof NewsfeedChannel && ((NewsfeedChannel) o).id == id) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 固定(锁定)项排在最前面，固定（锁定）项之间按默认的sort值排序
     */
    @Override
    protected int getCompareVal(BaseModel another) {

        // Locked channels come before unlocked ones, and two locked channels are ordered by
        // ascending sort, e.g. sorts 3 and 5 give 3 - 5 = -2, so the first stays ahead.
        if (another instanceof NewsfeedChannel) {
            NewsfeedChannel chan = (NewsfeedChannel) another;
            if (this.isLocked() && chan.isLocked() == false) {
                return -1; //值越小排序越靠前,因此向前移动
            }
            if (this.isLocked() == false && chan.isLocked()) {
                return 1;
            }
            if (this.isLocked() && chan.isLocked()) {
                return this.sort - chan.sort;
            }
        }
        // Two unlocked channels, or an argument that is not a channel, compare as 0 regardless of
        // their sort values.
        return 0;
    }

    public String toJsonString() {
        // Only @Expose fields are written, so the local hasAdded flag never appears in the output.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    @Override
    public boolean isDraggable() {
        // Locked channels stay fixed in the drag layout.
        return !isLocked();
    }
}
