/*
 * Lets the user pick organizations by toggling rows of an OrganizationSelectListView, starting
 * from the "org_list" extra, and hands the chosen list back. Selection lives only in
 * selectedOrgList: each row tap adds or removes its organization and redraws. The header right
 * button returns that list as "org_list" with result code 47, so callers must check for that code.
 * Here the official organization is listed, and the user's default organization is hidden when
 * "need_filter_cur_org" is true.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择微博同时发布到的其他组织。"org_list" 为已选的组织；
 * "need_filter_cur_org" 时不列出当前组织。完成时以结果码 47 返回 "org_list"。
 */
public class SyncListActivity extends BaseHeaderActivity {
    private List<BaseModel> orgList = new ArrayList<BaseModel>();
    /**
     * Entries are copied from the extra, so a missing extra just starts with nothing selected.
     */
    private ArrayList<Organization> selectedOrgList = new ArrayList<Organization>();
    private SyncOrgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_list);
        setHeaderCenterTextRes(R.string.sync_to);
        setHeaderRightTextRes(R.string.ok);

        Intent intent = getIntent();
        ArrayList<Organization> selected = (ArrayList<Organization>) intent.getSerializableExtra("org_list");
        if (selected != null) {
            selectedOrgList.addAll(selected);
        }

        OrganizationSelectListView lvOrg = (OrganizationSelectListView) findViewById(R.id.lv_org_select);
        // Turns off the list view's default filtering of the official organization.
        lvOrg.setFilterOfficialOrg(false);
        if (intent.getBooleanExtra("need_filter_cur_org", false)) {
            lvOrg.setNeedFilterOrgId(App.getCurrentUser().getDefaultOrgId());
        }
        adapter = new SyncOrgAdapter(orgList, this);
        lvOrg.setAdapter(adapter);
    }

    @Override
    protected void onClickHeaderRight() {
        Intent data = new Intent();
        data.putExtra("org_list", selectedOrgList);
        // Leaving by back sets no result, so the caller gets the default cancelled result and no
        // list.
        setResult(47, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish makes the exit animation play on every exit path, including
        // onClickHeaderRight.
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    private class SyncOrgAdapter extends ZYAdapter {

        SyncOrgAdapter(List<BaseModel> baseModelList, Context context) {
            super(baseModelList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_org_select, null);
            }
            final Organization org = (Organization) baseModelList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_org_name)).setText(org.getName());
            convertView.findViewById(R.id.iv_mark_selected)
                    .setVisibility(selectedOrgList.contains(org) ? View.VISIBLE : View.INVISIBLE);
            // The listener is rebound on each bind because a recycled row would otherwise toggle
            // the organization it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedOrgList.contains(org)) {
                        selectedOrgList.remove(org);
                    } else {
                        selectedOrgList.add(org);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
