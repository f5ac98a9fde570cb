/*
 * List adapter that shows each Organization in baseModelList as a row with logo, name, remark,
 * member count and state, reusing convertView when one is given. Tapping a row opens
 * GroupDetailActivity with that row's Organization passed as the "organization" extra.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;

import java.util.List;

/**
 * 群组列表：名称、概述、成员数和我在群中的状态，点击进入群组详情
 */
public class GroupListAdapter extends ZYAdapter {

    public GroupListAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field, the state text and the click listener are set on each
        // call and nothing from an earlier row remains.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_list, null);
        }
        // The cast assumes every item in the list is an Organization; any other BaseModel type
        // throws ClassCastException.
        final Organization org = (Organization) baseModelList.get(position);
        LoadImageUtil.loadImage(context, org.getLogUrl(), R.drawable.default_group_logo,
                R.drawable.default_group_logo, (ImageView) convertView.findViewById(R.id.iv_group_logo));
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(org.getName());
        ((TextView) convertView.findViewById(R.id.tv_group_remark)).setText(org.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_group_member_count)).setText(
                context.getString(R.string.group_member_count, org.getMemberCount()));
        TextView tvState = (TextView) convertView.findViewById(R.id.tv_group_state);
        // State 1 shows joined and 2 shows approving; any other value, such as 0, clears the text
        // so a recycled row does not keep an old label.
        switch (org.getState()) {
            case 1:
                tvState.setText(R.string.joined);
                break;
            case 2:
                tvState.setText(R.string.approving);
                break;
            default:
                tvState.setText("");
                break;
        }
        // org is final, so the listener captures this row's group; on reuse a new listener
        // replaces the old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra("organization", org);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
