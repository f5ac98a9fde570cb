/*
 * Identifies each main tab and holds the string resource for its name.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;

public enum MainTabItemTag {
	MESSAGE(R.string.tab_msg),
	APP(R.string.tab_app),
	NEWSFEED(R.string.tab_newsfeed),
	TEACHING(R.string.tab_teaching),
	CONTACT(R.string.tab_contact),
    /**
     * Shares the contact name with CONTACT; MainTabItemFactory chooses which of the two is used.
     */
    WEB_CONTACT(R.string.tab_contact),
	PROFILE(R.string.tab_my);
	
	
	private int itemNameRes;
	
	private MainTabItemTag(int itemNameRes) {
		this.itemNameRes = itemNameRes;
	}
	
	public int getItemNameRes() {
		return itemNameRes;
	}
}
