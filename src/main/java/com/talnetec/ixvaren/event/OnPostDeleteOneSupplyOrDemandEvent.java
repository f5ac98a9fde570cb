/*
 * Event carrying the deleted SupplyDemand; getSd returns the same instance passed in.
 */
package com.talnetec.ixvaren.event;

import com.talnetec.ixvaren.model.SupplyDemand;

/**
 * 删除了一条供应或需求
 */
public class OnPostDeleteOneSupplyOrDemandEvent {
    private SupplyDemand sd;

    public OnPostDeleteOneSupplyOrDemandEvent(SupplyDemand sd) {
        this.sd = sd;
    }

    public SupplyDemand getSd() {
        return sd;
    }
}
