/*
 * A RecyclerView adapter that loads each goods image URL into a square ImageView, passing the same
 * placeholder drawable for both of the loader's default images. The square's side is computed once
 * per adapter from the screen width: four images per row, after 20dp side padding and three 10dp
 * gaps. Every holder's image gets that size through one shared LayoutParams object.
 */
package com.talnetec.ixvaren.ui.home.app.freshman.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.freshman.model.NodeInfo;

import java.util.List;

public class FreshmanGoodsImageAdapter extends RecyclerView.Adapter<FreshmanGoodsImageAdapter.FreshmanGoodsImageViewHolder> {
    private Context context;
    private List<NodeInfo.FreshmanGoods.GoodsImage> goodsImages;
    private LinearLayout.LayoutParams lp;

    public FreshmanGoodsImageAdapter(Context context, List<NodeInfo.FreshmanGoods.GoodsImage> goodsImages) {
        this.context = context;
        this.goodsImages = goodsImages;
        // Uses the same formula as FreshmanGoodsAdapter's itemSize, so the images fill that
        // strip's height. On a 1080px screen at density 3, each side is 217px.
        int size = (App.getScreenWidth() - DensityUtil.dip2px(context, 20) * 2 - DensityUtil.dip2px(context, 10) * 3) / 4;
        Log.e("DevTag", "itemSize = " + size);
        lp = new LinearLayout.LayoutParams(size, size);
    }

    @Override
    public int getItemCount() {
        return goodsImages.size();
    }

    @Override
    public void onBindViewHolder(FreshmanGoodsImageViewHolder holder, int position) {
        LoadImageUtil.loadImage(context, goodsImages.get(position).getUrl(), R.drawable.freshman_goods_image_placeholder, R.drawable.freshman_goods_image_placeholder, holder.ivGoodsImage);
    }

    @Override
    public FreshmanGoodsImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_frashman_goods_image, null);
        FreshmanGoodsImageViewHolder viewHolder = new FreshmanGoodsImageViewHolder(view);
        return viewHolder;
    }

    public class FreshmanGoodsImageViewHolder extends RecyclerView.ViewHolder {

        ImageView ivGoodsImage;

        public FreshmanGoodsImageViewHolder(View itemView) {
            super(itemView);
            ivGoodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_image);
            // Holders are an inner class so that they can reach the adapter's shared lp and apply
            // the square size to each image.
            ivGoodsImage.setLayoutParams(lp);
        }
    }

}
