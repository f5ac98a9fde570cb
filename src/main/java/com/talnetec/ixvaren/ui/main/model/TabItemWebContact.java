/*
 * Contact tab that shows WebContactFragment under the WEB_CONTACT tag, using the shared contact
 * name and icon.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.contacts.WebContactFragment;

/**
 * 改版后的通讯录（网页版）
 */
public class TabItemWebContact extends MainTabItem {
		public TabItemWebContact() {
				super(R.string.tab_contact, R.drawable.tab_contact_selector, MainTabItemTag.WEB_CONTACT, WebContactFragment.class);
		}
}
