/*
 * Gson fills one article's fields from the server JSON by their @SerializedName keys. Afterwards
 * only the comment count can be changed, through setCommentCount. An item can nest further
 * Newsfeed objects in headerlineList, which are parsed by the same mapping.
 */
package com.talnetec.ixvaren.ui.newsfeed.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 一条资讯（文章）。style: 1 头条（headerline_list 中的文章轮播显示）, 2 封面大图, 3 单张小图, 4 多张小图
 */
public class Newsfeed extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long id;

    @SerializedName("title")
    private String title;

    @SerializedName("summary")
    private String summary;

    @SerializedName("pics")
    private List<String> pics;

    @SerializedName("style")
    private int style;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("view_count")
    private int viewCount;

    /**
     * 是否置顶
     */
    @SerializedName("is_up")
    private int up;

    /**
     * 外部链接，有则打开它而不是资讯详情页
     */
    @SerializedName("link")
    private String link;

    @SerializedName("headerline_list")
    private List<Newsfeed> headerlineList;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public List<String> getPics() {
        return pics;
    }

    public int getStyle() {
        return style;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Only the value 1 means pinned; 0, or any other number, reads as not pinned.
     */
    public boolean IsUp() {
        return up == 1;
    }

    public boolean hasLink() {
        // Both null and the empty string count as no link.
        return link != null && link.length() > 0;
    }

    public String getLink() {
        return link;
    }

    public List<Newsfeed> getHeaderlineList() {
        return headerlineList;
    }
}
