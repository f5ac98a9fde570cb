/*
 * Carries the new list of common apps after the home screen's shortcuts were edited; the list is
 * passed on as given.
 */
package com.talnetec.ixvaren.ui.home.event;

import com.talnetec.ixvaren.model.ZyApp;

import java.util.List;

/**
 * 编辑完首页的常用应用，appList 为新的常用应用列表
 */
public class OnAddAppShortcutOkEvent {
    private List<ZyApp> appList;

    public OnAddAppShortcutOkEvent(List<ZyApp> appList) {
        this.appList = appList;
    }

    public List<ZyApp> getAppList() {
        return appList;
    }
}
