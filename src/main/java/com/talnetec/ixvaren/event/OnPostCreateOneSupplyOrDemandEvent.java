/*
 * Event carrying the SupplyDemand that was published; getSd returns the instance passed in.
 */
package com.talnetec.ixvaren.event;

import com.talnetec.ixvaren.model.SupplyDemand;

/**
 * 发布了一条供应或需求
 */
public class OnPostCreateOneSupplyOrDemandEvent {
    private SupplyDemand sd;

    public OnPostCreateOneSupplyOrDemandEvent(SupplyDemand sd) {
        this.sd = sd;
    }

    public SupplyDemand getSd() {
        return sd;
    }
}
