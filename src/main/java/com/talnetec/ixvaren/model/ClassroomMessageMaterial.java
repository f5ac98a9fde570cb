/*
 * Classroom material type with no fields of its own.
 */
package com.talnetec.ixvaren.model;

/**
 * 课堂消息卡片中的一条图文素材
 */
public class ClassroomMessageMaterial extends ServingMessageMaterial {
    private static final long serialVersionUID = 1L;
}
