/*
 * Binds the contact tab's label, selector icon and CONTACT tag to ContactsFragment.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.contacts.ContactsFragment;

/**
 * 通讯录（原生）
 */
public class TabItemContact extends MainTabItem {
    public TabItemContact() {
        super(R.string.tab_contact, R.drawable.tab_contact_selector, MainTabItemTag.CONTACT, ContactsFragment.class);
    }
}
