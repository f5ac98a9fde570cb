/*
 * Shows a one-column list of strings and returns the tapped position to the caller. The static
 * setTypeList does all the work, so any BaseHeaderActivity whose layout has lv_type can reuse it
 * with its own string array.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

/**
 * 选择需求的分类（R.array.supply_demand_type），以结果码 36 返回所选的位置 "index"
 */
public class ChooseSupplyDemandTypeActivity extends BaseHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        setHeaderCenterTextRes(R.string.choose_type);
        setTypeList(this, R.array.supply_demand_type);
    }

    /**
     * 列出 arrayRes 中的分类，点击一项即返回
     */
    public static void setTypeList(final BaseHeaderActivity activity, int arrayRes) {
        // The activity's layout must contain R.id.lv_type; otherwise findViewById returns null and
        // setAdapter throws.
        ListView lvType = (ListView) activity.findViewById(R.id.lv_type);
        lvType.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_choose_type,
                activity.getResources().getStringArray(arrayRes)));
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position is the index into the string array; for example, tapping the third row
                // returns 2, and the caller maps it back to a type.
                intent.putExtra("index", position);
                // Result code 36 is used rather than RESULT_OK, so callers must check for 36.
                activity.setResult(36, intent);
                activity.finish();
            }
        });
    }
}
