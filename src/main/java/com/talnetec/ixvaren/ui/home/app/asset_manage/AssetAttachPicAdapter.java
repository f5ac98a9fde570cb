/*
 * Shows asset pictures as square grid cells, adding an extra add cell at the end while editable
 * and below the 9-picture cap. Add and delete taps call into the context cast to
 * AssetCreateActivity, so in editable mode the adapter must be created with that activity. The
 * picture list is held by reference and delete removes from it directly, which keeps the owner's
 * list in step with the grid.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachPic;

import java.util.List;

/**
 * 资产图片的网格。编辑时每张图可删除，不足 9 张时最后一格为添加，
 * 添加和删除交给所在的 AssetCreateActivity。
 */
public class AssetAttachPicAdapter extends BaseAdapter {
    private static final int MAX_PIC_COUNT = 9;

    private List<AttachPic> picList;
    private Context context;
    private boolean editable;
    /**
     * Cell side in pixels: for example, a 1080 px screen with a 30 px margin gives (1080 − 4 × 30)
     * / 3 = 320.
     */
    private int itemSize;

    public AssetAttachPicAdapter(List<AttachPic> picList, Context context) {
        this.picList = picList;
        this.context = context;
        // 一行三格，与视频格子一样大
        itemSize = (App.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen.common_margin) * 4) / 3;
    }

    /**
     * Does not notify by itself; call notifyDataSetChanged afterwards so the count and delete
     * icons update.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private boolean hasAddItem() {
        // For example, editable with 4 pictures gives a count of 5, with position 4 as the add
        // cell. With 9 pictures, or when not editable, there is no add cell.
        return editable && picList.size() < MAX_PIC_COUNT;
    }

    @Override
    public int getCount() {
        return picList.size() + (hasAddItem() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add cell.
        return position < picList.size() ? picList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_asset_attach_pic, null);
            // Layout params are set only on first inflation; recycled cells keep this size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        }
        ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
        // Reached only when hasAddItem is true, since otherwise positions stop at size − 1.
        if (position == picList.size()) {
            ivPic.setImageResource(R.drawable.icon_add_msg_member);
            ivDelete.setVisibility(View.GONE);
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AssetCreateActivity) context).onAddImageClick();
                }
            });
            return convertView;
        }

        final AttachPic pic = picList.get(position);
        LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
                R.drawable.default_attach_image, ivPic);
        // Clearing the listener and the clickable state undoes what a recycled add cell had set on
        // ivPic.
        ivPic.setOnClickListener(null);
        ivPic.setClickable(false);
        ivDelete.setVisibility(editable ? View.VISIBLE : View.GONE);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AssetCreateActivity) context).onDeleteImageClick(pic);
                // The activity is told first, then the picture leaves the shared list and the grid
                // redraws. Dropping below 9 also brings back the add cell.
                picList.remove(pic);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
