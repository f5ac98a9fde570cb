/*
 * Pairs one supply or demand item with its comment info. Gson maps both from the supply_demand and
 * comment_info keys, and both are read-only.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * 一条供应或需求的详情及其第一页评论
 */
public class SupplyDemandInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("supply_demand")
    private SupplyDemand supplyDemand;

    @SerializedName("comment_info")
    private AppCommentInfo appComment;

    public SupplyDemand getSupplyDemand() {
        return supplyDemand;
    }

    public AppCommentInfo getAppComment() {
        return appComment;
    }
}
