/*
 * Binds Serving entries to list rows with a logo, name, organization name and subscriber count. A
 * tap opens ServingMessageActivity1 for a subscribed serving and ServingDetailActivity for any
 * other, passing the Serving in the "serving" extra that both screens read.
 */
package com.talnetec.ixvaren.ui.message.serving;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;

import java.util.List;

/**
 * 服务号的平铺列表（搜索结果）：已订阅的点击进入消息，其余进入详情（在详情里订阅）
 */
public class ServingAdapter extends ZYAdapter {

    public ServingAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_serving_1, null);
            // Hidden once when the row is inflated; recycled rows keep it hidden, so binding does
            // not touch it again.
            convertView.findViewById(R.id.btn_serving_item_state).setVisibility(View.GONE);
        }
        // The cast requires that every entry is a Serving.
        final Serving serving = (Serving) baseModelList.get(position);
        LoadImageUtil.loadImage(context, serving.getLogo(), R.drawable.default_serving_logo,
                R.drawable.default_serving_logo, (ImageView) convertView.findViewById(R.id.iv_serving_item_logo));
        ((TextView) convertView.findViewById(R.id.tv_serving_name)).setText(serving.getName());
        ((TextView) convertView.findViewById(R.id.tv_org_name)).setText(serving.getOrgName());
        ((TextView) convertView.findViewById(R.id.tv_sub_count)).setText(Html.fromHtml("<font color='#a91000'>"
                + serving.getSubCount() + "</font>" + context.getString(R.string.person_sub)));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is chosen at tap time from isSubscribed, so the choice follows the
                // serving's state when tapped.
                Intent intent = new Intent(context, serving.isSubscribed()
                        ? ServingMessageActivity1.class : ServingDetailActivity.class);
                intent.putExtra("serving", serving);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
