package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;

/**
 * 资产已删除
 */
public class DeleteAssetEvent {
    private Asset asset;

    public DeleteAssetEvent(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }
}
