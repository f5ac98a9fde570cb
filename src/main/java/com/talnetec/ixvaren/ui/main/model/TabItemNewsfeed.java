/*
 * Binds the newsfeed tab's label, selector icon and NEWSFEED tag to NewsfeedFragment.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.newsfeed.NewsfeedFragment;

/**
 * 资讯
 */
public class TabItemNewsfeed extends MainTabItem {
    public TabItemNewsfeed() {
        super(R.string.tab_newsfeed, R.drawable.tab_newsfeed_selector, MainTabItemTag.NEWSFEED, NewsfeedFragment.class);
    }
}
