/*
 * Carries a weibo that was published, edited or deleted, plus a flag that is true only for a newly
 * published one.
 */
package com.talnetec.ixvaren.ui.home.event;

import com.talnetec.ixvaren.model.Weibo;

/**
 * 一条微博被发布、修改或删除（isDel）
 */
public class InsertOrUpdateWeiboEvent {
    private Weibo weibo;
    // 是否为新发布的微博
    private boolean publishNewWeiboOperate;

    public InsertOrUpdateWeiboEvent(Weibo weibo) {
        this.weibo = weibo;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public boolean isPublishNewWeiboOperate() {
        return publishNewWeiboOperate;
    }

    /**
     * Returns this, so a caller can build and flag the event in one expression; the flag stays
     * false unless set.
     */
    public InsertOrUpdateWeiboEvent setPublishNewWeiboOperate(boolean publishNewWeiboOperate) {
        this.publishNewWeiboOperate = publishNewWeiboOperate;
        return this;
    }
}
