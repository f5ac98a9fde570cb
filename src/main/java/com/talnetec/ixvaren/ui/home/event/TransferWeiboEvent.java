/*
 * Carries a weibo that was moved to another organization.
 */
package com.talnetec.ixvaren.ui.home.event;

import com.talnetec.ixvaren.model.Weibo;

/**
 * 一条微博被转移到了另一个组织
 */
public class TransferWeiboEvent {
    private Weibo weibo;

    public TransferWeiboEvent(Weibo weibo) {
        this.weibo = weibo;
    }

    public Weibo getWeibo() {
        return weibo;
    }
}
