/*
 * Model holding one label and one value, with getters only.
 */
package com.talnetec.ixvaren.model;

/**
 * 一项“标签：值”，如交易卡片的明细、会议不签到的原因
 */
public class LabelValueItem extends BaseModel {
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
