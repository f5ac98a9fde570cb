/*
 * Binds the app tab's label, selector icon and APP tag to HomeFragment.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.HomeFragment;

/**
 * 应用标签：头条和应用
 */
public class TabItemApp extends MainTabItem {
    public TabItemApp() {
        super(R.string.tab_app, R.drawable.tab_app_selector, MainTabItemTag.APP, HomeFragment.class);
    }
}
