/*
 * Sets up a type-picking screen with the choose-type layout and title. It hands filling the list
 * and returning the choice to ChooseSupplyDemandTypeActivity.setTypeList, passing the second-hand
 * goods array.
 */
package com.talnetec.ixvaren.ui.home;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.supply_demand.ChooseSupplyDemandTypeActivity;

/**
 * 选择二手商品的分类（R.array.er_shou_shang_pin），以结果码 36 返回所选的位置 "index"
 */
public class ChooseErShouTypeActivity extends BaseHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        setHeaderCenterTextRes(R.string.choose_type);
        ChooseSupplyDemandTypeActivity.setTypeList(this, R.array.er_shou_shang_pin);
    }
}
