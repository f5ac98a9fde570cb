package com.talnetec.ixvaren.jobs.event;

/**
 * 资产检索结果的总条数
 */
public class UpdateAssetTotalCount {
    private int totalCount;

    public UpdateAssetTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
