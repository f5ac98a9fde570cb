/*
 * Immutable pair set in the constructor, with either part possibly null.
 */
package com.talnetec.ixvaren.model;

/**
 * 评论或转发的结果：新的评论和（同时转发时的）新微博，没有的为 null
 */
public class CTResult extends BaseModel {
    private static final long serialVersionUID = 1L;

    private Weibo weibo;
    private Comment comment;

    public CTResult(Weibo weibo, Comment comment) {
        this.weibo = weibo;
        this.comment = comment;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public Comment getComment() {
        return comment;
    }
}
