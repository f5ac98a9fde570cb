/*
 * Pairs an icon resource id with a name resource id. Both are set once in the constructor and read
 * back through getters, and no other state is kept.
 */
package com.talnetec.ixvaren.util.ui.model;

import android.content.Context;

/**
 * 聊天键盘“更多”面板中的一项：图标和名称。界面按名称资源分派点击，
 * 没有单独处理的项调用 onClick（默认不做事，需要时由子类实现）。
 */
public class KeyboarkActionItem {
    private int iconRes;
    private int nameRes;

    public KeyboarkActionItem(int iconRes, int nameRes) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void onClick(Context context) {
    }
}
