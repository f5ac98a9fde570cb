/*
 * Tells subscribers whether an item was added or updated; ADD and UPDATE are the only values.
 */
package com.talnetec.ixvaren.ui.teaching.event;

/**
 * 对评论、笔记、回答、回复等的操作
 */
public enum CommonAction {
    ADD, UPDATE
}
