/*
 * Names the main tab whose badge count changed, so that only that tab is redrawn.
 */
package com.talnetec.ixvaren.ui.main;

import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;

/**
 * 某个主标签的新消息数变了，主界面据此刷新该标签
 */
public class UpdateOneMainTabViewEvent {

    private MainTabItemTag tag;

    public UpdateOneMainTabViewEvent(MainTabItemTag tag) {
        this.tag = tag;
    }

    public MainTabItemTag getTag() {
        return tag;
    }
}
