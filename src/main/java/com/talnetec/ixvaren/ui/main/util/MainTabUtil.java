/*
 * Answers whether a tag is among the configured main tabs by building a tab item for each
 * configured name and comparing tags.
 */
package com.talnetec.ixvaren.ui.main.util;

import android.content.Context;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.main.model.MainTabItemFactory;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;

/**
 * 主界面底部标签的查询
 */
public class MainTabUtil {

    /**
     * 主界面（R.array.main_tab_array）是否有该标签
     */
    public static boolean isContainsThisTab(Context context, MainTabItemTag tag) {
        // A tab item is built from each configured name on every call, and the loop stops at the
        // first matching tag; an empty array gives false.
        for (String tabName : context.getResources().getStringArray(R.array.main_tab_array)) {
            if (MainTabItemFactory.createTabItem(context, tabName).getTag() == tag) {
                return true;
            }
        }
        return false;
    }
}
