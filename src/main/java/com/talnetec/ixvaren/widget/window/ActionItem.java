/*
 * Data for one popup entry, built from a text label, a label resource id, or an icon id with a
 * label id. Fields the chosen constructor does not set keep their defaults, so name stays null
 * whenever an id is given.
 */
package com.talnetec.ixvaren.widget.window;

/**
 * 弹出窗口中的一项：显示 name，name 为空时显示 nameId 对应的文字
 */
public class ActionItem {
    private String name;
    private int nameId;
    private int iconId;
    private boolean selected;
    /**
     * An int the caller can attach to the entry and read back later, for example after a click;
     * nothing in this class reads it.
     */
    private int intValue;
    private int newMsgCount;

    public ActionItem(int nameId) {
        this.nameId = nameId;
    }

    public ActionItem(String name) {
        this.name = name;
    }

    public ActionItem(int iconId, int nameId) {
        this.iconId = iconId;
        this.nameId = nameId;
    }

    public String getName() {
        return name;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }
}
