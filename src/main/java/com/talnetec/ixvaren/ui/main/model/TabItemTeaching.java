/*
 * Binds the teaching tab's label, selector icon and TEACHING tag to TeachingFragment.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.TeachingFragment;

/**
 * 教学
 */
public class TabItemTeaching extends MainTabItem {
	public TabItemTeaching() {
		super(R.string.tab_teaching, R.drawable.tab_teaching_selector, MainTabItemTag.TEACHING, TeachingFragment.class);
	}
}
