/*
 * Serializable menu item with no fields of its own.
 */
package com.talnetec.ixvaren.model;

/**
 * 服务号（会议、课堂）底部的一个菜单项
 */
public class ServingMenu extends BaseModel {
    private static final long serialVersionUID = 1L;
}
