/*
 * A goods list adapter that shows, for each row, the item's name, quantity, price and property as
 * plain strings. It also shows a computed line of quantity and total, the first image as an icon,
 * and an optional status label. The status label is the same for every row: it comes from the
 * node-wide nodeStatus set by setNodeStatus, and setStatusVisiable can hide it. The adapter keeps
 * the caller's list by reference, so callers change that list and then call notifyDataSetChanged.
 */
package com.talnetec.ixvaren.ui.home.app.freshman.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.freshman.model.NodeInfo;

import java.text.DecimalFormat;
import java.util.List;

public class FreshmanGoodsAdapter1 extends BaseAdapter {
    private Context context;
    private List<NodeInfo.FreshmanGoods> goodsList;
    /**
     * Always prints two decimals with at least one integer digit: 37.5 prints as 37.50 and 0.5 as
     * 0.50.
     */
    private DecimalFormat df;

    /**
     * Node-wide status: 0, 1 and 2 select the unfinished, finished and single-confirm label and
     * colour. It is read on every getView, so set it before notifyDataSetChanged.
     */
    private int nodeStatus;

    public void setNodeStatus(int nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    /**
     * When false, the status label is made INVISIBLE, so it keeps its space in the row.
     */
    private boolean statusVisiable = true;

    public void setStatusVisiable(boolean statusVisiable) {
        this.statusVisiable = statusVisiable;
    }

    public FreshmanGoodsAdapter1(Context context, List<NodeInfo.FreshmanGoods> goodsList) {
        this.goodsList = goodsList;
        this.context = context;
        df = new DecimalFormat("#0.00");
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_freshman_goods1, null);
            holder = new ViewHolder(convertView);
            // The holder is stored under a resource-id key, which leaves the plain tag free. The
            // same key must be used to read it back below.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        NodeInfo.FreshmanGoods goods = goodsList.get(position);

        holder.tvGoodsName.setText(goods.getName());
        holder.tvGoodsNum.setText(goods.getNum());
        holder.tvGoodsPrice.setText(goods.getPrice());
        holder.tvGoodsProperty.setText(goods.getProperty());

        try {
            // The quantity must parse as an int and the price as a double. For example, num "3"
            // and price "12.5" give 37.5, shown as "37.50". A value such as "3.0", an empty string
            // or null throws, and the line is cleared instead.
            int num = Integer.parseInt(goods.getNum());
            double money = Double.parseDouble(goods.getPrice()) * num;
            holder.tvGoodsNumAndMoney.setText(context.getString(R.string.freshman_goods_num_and_money_format, num,
                    df.format(money)));
        } catch (Exception e) {
            holder.tvGoodsNumAndMoney.setText("");
        }

        // Only the first image is used as the icon. An item without images passes an empty URL,
        // together with the default attach image resources.
        String imageUrl = "";
        if (goods.getImageList() != null && goods.getImageList().size() > 0) {
            imageUrl = goods.getImageList().get(0).getUrl();
        }
        LoadImageUtil.loadImage(context, imageUrl, R.drawable.default_attach_image, R.drawable
                .default_attach_image, holder.ivIcon);

        if (statusVisiable) {
            holder.tvNodeStatus.setVisibility(View.VISIBLE);
            // A status outside 0 to 2 matches no case, so the label keeps whatever text and colour
            // it last had.
            switch (nodeStatus) {
                case 0:
                    holder.tvNodeStatus.setText(R.string.freshman_goods_status_unfinished);
                    holder.tvNodeStatus.setTextColor(ContextCompat.getColor(context, R.color
                            .freshman_node_status_unfinished));
                    break;
                case 1:
                    holder.tvNodeStatus.setText(R.string.freshman_goods_status_finished);
                    holder.tvNodeStatus.setTextColor(ContextCompat.getColor(context, R.color
                            .freshman_node_status_finished));
                    break;
                case 2:
                    holder.tvNodeStatus.setText(R.string.freshman_goods_status_single_confirm);
                    holder.tvNodeStatus.setTextColor(ContextCompat.getColor(context, R.color
                            .freshman_node_status_single_confirm));
                    break;
            }
        } else {
            holder.tvNodeStatus.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        public ViewHolder(View view) {
            tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            tvNodeStatus = (TextView) view.findViewById(R.id.tv_status);
            tvGoodsProperty = (TextView) view.findViewById(R.id.tv_freshman_goods_property);
            tvGoodsPrice = (TextView) view.findViewById(R.id.tv_freshman_goods_price);
            tvGoodsNum = (TextView) view.findViewById(R.id.tv_freshman_goods_num);
            tvGoodsNumAndMoney = (TextView) view.findViewById(R.id.tv_num_and_money);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        }

        TextView tvGoodsName;
        TextView tvNodeStatus;
        TextView tvGoodsProperty;
        TextView tvGoodsPrice;
        TextView tvGoodsNum;
        TextView tvGoodsNumAndMoney;
        ImageView ivIcon;
    }
}
