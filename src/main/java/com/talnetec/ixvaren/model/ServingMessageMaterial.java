/*
 * Holds one material entry of a serving-account message card and exposes only its title,
 * read-only.
 */
package com.talnetec.ixvaren.model;

/**
 * 服务号消息卡片中的一条图文素材
 */
public class ServingMessageMaterial extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }
}
