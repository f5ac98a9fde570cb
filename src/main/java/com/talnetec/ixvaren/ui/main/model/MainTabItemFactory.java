/*
 * Turns a tab name from the main tab array into the matching MainTabItem subclass by comparing it
 * with the localized tab name strings.
 */
package com.talnetec.ixvaren.ui.main.model;

import android.content.Context;

import com.talnetec.ixvaren.R;

public class MainTabItemFactory {
	
	public static MainTabItem createTabItem(Context context, String tabName) {
		// A null or unmatched name throws RuntimeException, so the array must hold only the known
		// tab names.
		if(tabName == null) {
			throw new RuntimeException("Create one MainTabItem failure by tabName null !");
		}
		MainTabItem item;
		if(tabName.equals(context.getString(R.string.tab_msg))) {
			item = new TabItemMessage();
		} else if(tabName.equals(context.getString(R.string.tab_app))) {
			item = new TabItemApp();
		} else if(tabName.equals(context.getString(R.string.tab_my))) {
			item = new TabItemProfile();
		} else if(tabName.equals(context.getString(R.string.tab_contact))) {
		    //noinspection ConstantConditions
				if(context.getResources().getBoolean(R.bool.use_web_contacts)) {
				// The use_web_contacts boolean resource chooses between the web and the native
				// contact tab for the same name.
				item = new TabItemWebContact(); // 网页版通讯录
				} else {
						item = new TabItemContact(); // 原生通讯录
		}
		} else if(tabName.equals(context.getString(R.string.tab_newsfeed))) {
			item = new TabItemNewsfeed();
		} else if(tabName.equals(context.getString(R.string.tab_teaching))) {
			item = new TabItemTeaching();
		} else {
			throw new RuntimeException("Create one MainTabItem failure by tabName " + tabName + " !");
		}
		return item;
	}
}
