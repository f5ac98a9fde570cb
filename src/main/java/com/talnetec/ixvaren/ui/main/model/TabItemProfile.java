/*
 * Binds the "my" tab's label, selector icon and PROFILE tag to MyFragment.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.my.MyFragment;

/**
 * 我的
 */
public class TabItemProfile extends MainTabItem {
    public TabItemProfile() {
        super(R.string.tab_my, R.drawable.tab_my_selector, MainTabItemTag.PROFILE, MyFragment.class);
    }
}
