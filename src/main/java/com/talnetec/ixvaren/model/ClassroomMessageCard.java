/*
 * Binds the generic card to classroom materials; it adds no fields.
 */
package com.talnetec.ixvaren.model;

/**
 * 课堂消息中的一张卡片
 */
public class ClassroomMessageCard extends ServingMessageCard<ClassroomMessageMaterial> {
    private static final long serialVersionUID = 1L;
}
