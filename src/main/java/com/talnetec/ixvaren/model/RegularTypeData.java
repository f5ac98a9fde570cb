/*
 * Holds a type string given at construction and a value that stays null until setValue is called.
 */
package com.talnetec.ixvaren.model;

/**
 * 其他类型的附加数据：类型及其值（如报修卡片 RepairAppCard）
 */
public class RegularTypeData extends TypeData {
    private static final long serialVersionUID = 1L;

    private String type;
    private RegularTypeDataValue value;

    public RegularTypeData(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public RegularTypeDataValue getValue() {
        return value;
    }

    public void setValue(RegularTypeDataValue value) {
        this.value = value;
    }

    /**
     * 各种卡片值的基类
     */
    public static class RegularTypeDataValue extends BaseModel {
        private static final long serialVersionUID = 1L;
    }
}
