/*
 * Implements Serializable directly rather than extending BaseModel, so it is not Comparable.
 */
package com.talnetec.ixvaren.model;

import java.io.Serializable;

/**
 * 轻应用卡片上的一项表单内容：标签和值
 */
public class FormItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
