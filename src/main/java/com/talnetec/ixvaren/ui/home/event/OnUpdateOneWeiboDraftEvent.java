/*
 * Carries a weibo draft that was saved or removed.
 */
package com.talnetec.ixvaren.ui.home.event;

import com.talnetec.ixvaren.model.WeiboDraft;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;

/**
 * 一条微博草稿被保存，或被删除（extraAction 为 DELETE_WEIBO_DRAFT）
 */
public class OnUpdateOneWeiboDraftEvent {
    private WeiboDraft draft;
    /**
     * Stays null unless setExtraAction is called, so a plain save carries no action; the setter
     * returns this so it can be chained onto the constructor.
     */
    private ExtraAction extraAction;

    public OnUpdateOneWeiboDraftEvent(WeiboDraft draft) {
        this.draft = draft;
    }

    public WeiboDraft getDraft() {
        return draft;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public OnUpdateOneWeiboDraftEvent setExtraAction(ExtraAction extraAction) {
        this.extraAction = extraAction;
        return this;
    }
}
