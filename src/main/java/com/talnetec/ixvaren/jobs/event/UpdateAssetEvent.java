package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;

/**
 * 资产已保存（新建或修改），asset 为服务器上的资产
 */
public class UpdateAssetEvent {
    private Asset asset;

    public UpdateAssetEvent(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }
}
