/*
 * A list adapter for a node's goods. Each row shows the name, price, property and quantity through
 * resource format strings, plus a horizontal RecyclerView of the item's images backed by
 * FreshmanGoodsImageAdapter. The height of the image strip is computed once in the constructor
 * from the screen width. Every row shares that height through one LayoutParams object. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.talnetec.ixvaren.ui.home.app.freshman.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.freshman.model.NodeInfo;

import java.util.List;

public class FreshmanGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<NodeInfo.FreshmanGoods> goodsList;

    /**
     * The side of one of four images that fit across the screen after 20dp padding on each side
     * and three 10dp gaps. For example, a 1080px screen at density 3 gives (1080 - 120 - 90) / 4 =
     * 217 after integer division.
     */
    private int itemSize;
    LinearLayout.LayoutParams lp;

    public FreshmanGoodsAdapter(Context context, List<NodeInfo.FreshmanGoods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        itemSize = (App.getScreenWidth() - DensityUtil.dip2px(context, 20) * 2 - DensityUtil.dip2px(context,
                10) * 3) / 4;
        // Full width, with the height equal to itemSize so one row of images fits. The negative
        // 5dp side margins widen the strip by 5dp on each side.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemSize);
        lp.setMargins(DensityUtil.dip2px(context, -5), 0, DensityUtil.dip2px(context, -5), 0);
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
            convertView = View.inflate(context, R.layout.item_freshman_goods, null);
            holder = new ViewHolder(convertView);
            // The holder is stored as the plain tag and read back from it when a view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NodeInfo.FreshmanGoods goods = goodsList.get(position);


        // Items without images hide the strip. Otherwise a new horizontal layout manager and image
        // adapter are set on every bind, so a recycled row never shows another item's images.
        if (goods.getImageList() == null || goods.getImageList().size() == 0) {
            holder.rvPayingImage.setVisibility(View.GONE);
        } else {
            holder.rvPayingImage.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rvPayingImage.setLayoutManager(layoutManager);
            FreshmanGoodsImageAdapter adapter = new FreshmanGoodsImageAdapter(context, goods.getImageList());
            holder.rvPayingImage.setAdapter(adapter);
        }

        holder.tvPayItemName.setText(goods.getName());
        // Price, property and quantity are inserted into resource format strings, not shown raw.
        holder.tvPrice.setText(context.getString(R.string.freshman_goods_price_format, goods.getPrice()));
        holder.tvProperty.setText(context.getString(R.string.freshman_goods_property_format, goods.getProperty()));
        holder.tvNum.setText(context.getString(R.string.freshman_goods_num_format, goods.getNum()));

        return convertView;
    }

    class ViewHolder {
        public ViewHolder(View view) {
            tvPayItemName = (TextView) view.findViewById(R.id.tv_pay_item_name);
            rvPayingImage = (RecyclerView) view.findViewById(R.id.rv_paying_image);
            // Every holder gets the same lp instance, carrying the strip size computed in the
            // constructor.
            rvPayingImage.setLayoutParams(lp);
            tvProperty = (TextView) view.findViewById(R.id.tv_property);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
        }

        RecyclerView rvPayingImage;
        TextView tvPayItemName;
        TextView tvProperty;
        TextView tvPrice;
        TextView tvNum;
    }
}
