/*
 * Holds an immutable pair of a source id and a source type for a shared item. Weibo builds one
 * from the relevancy and reltype values of a share entry.
 */
package com.talnetec.ixvaren.model;

/**
 * 被分享的来源：来源id及类型（10 供应，11 需求）
 */
public class SharedSource extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int sourceId;
    private int sourceType;

    public SharedSource(int sourceId, int sourceType) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }
}
