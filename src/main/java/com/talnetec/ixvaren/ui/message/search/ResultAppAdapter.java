/*
 * Binds app search results to grid cells showing an icon and a name, and opens the app when its
 * cell is tapped.
 */
package com.talnetec.ixvaren.ui.message.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.ZyApp;

import java.util.List;

/**
 * 搜索结果中的应用：图标和名称，点击打开应用
 */
public class ResultAppAdapter extends ZYAdapter {

    public ResultAppAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    /**
     * Inflates a cell only when no recycled view is given. Every bind then sets the icon, the name
     * and a new click listener, so a reused cell never keeps the previous app.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_app_category_grid, null);
        }
        // The cast requires that every entry in the list is a ZyApp.
        final ZyApp app = (ZyApp) baseModelList.get(position);
        LoadImageUtil.loadImage(context, app.getIconUrl(), R.drawable.default_app_icon, R.drawable.default_app_icon,
                (ImageView) convertView.findViewById(R.id.iv_app_icon));
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        // The listener captures the final app from this bind, so a tap opens the app shown in the
        // cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.onClickApp(context);
            }
        });
        return convertView;
    }
}
