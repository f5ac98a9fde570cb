/*
 * Binds Asset entries into rows that show the remark as the name, the model and serial number
 * through format strings, and area, building and location joined by spaces. Tapping a row opens
 * AssetDetailActivity with the asset under "asset_obj", the key that activity reads.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;

import java.util.List;

/**
 * 资产列表：名称、型号、序列号和位置，点击查看详情
 */
public class AssetAdapter extends ZYAdapter {

    public AssetAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_asset, null);
        }
        // Every entry must be an Asset; the cast fails otherwise. It is final so each row's
        // listener keeps its own asset.
        final Asset asset = (Asset) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(asset.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_model)).setText(
                context.getString(R.string.asset_model_format, asset.getModel()));
        ((TextView) convertView.findViewById(R.id.tv_sn)).setText(
                context.getString(R.string.asset_sn_format, asset.getSn()));
        ((TextView) convertView.findViewById(R.id.tv_location)).setText(asset.getArea() + " "
                + asset.getBuilding() + " " + asset.getLocation());
        // Rebound on each bind so a recycled row opens the asset it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AssetDetailActivity.class);
                intent.putExtra("asset_obj", asset);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
