/*
 * Carries a message for the user, given either as a string resource id or as ready text.
 */
package com.talnetec.ixvaren.ui.home.event;

/**
 * 后台任务要给用户的提示：字符串资源或文字
 */
public class ToastEvent {
    /**
     * Only one of the two fields is filled: textRes stays 0 when built from text, and text stays
     * null when built from a resource.
     */
    private int textRes;
    private String text;

    public ToastEvent(int textRes) {
        this.textRes = textRes;
    }

    public ToastEvent(String text) {
        this.text = text;
    }

    public int getTextRes() {
        return textRes;
    }

    public String getText() {
        return text;
    }
}
