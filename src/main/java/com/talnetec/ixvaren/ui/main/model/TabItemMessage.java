/*
 * Binds the message tab's label, selector icon and MESSAGE tag to MessageFragment.
 */
package com.talnetec.ixvaren.ui.main.model;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.message.MessageFragment;

/**
 * 消息
 */
public class TabItemMessage extends MainTabItem {
    public TabItemMessage() {
        super(R.string.tab_msg, R.drawable.tab_msg_selector, MainTabItemTag.MESSAGE, MessageFragment.class);
    }
}
