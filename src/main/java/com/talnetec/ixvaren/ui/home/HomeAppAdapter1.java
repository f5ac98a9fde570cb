/*
 * Adapter for one category's app grid, with one cell per ZyApp showing its icon and name and no
 * extra cells. It also holds setAppIcon, the package-level icon loader that HomeAppAdapter reuses.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.ZyApp;

import java.util.List;

/**
 * 一个分类中应用的宫格（图标和名称）
 */
public class HomeAppAdapter1 extends BaseAdapter {
    private Context context;
    private List<ZyApp> appList;

    public HomeAppAdapter1(Context context, List<ZyApp> appList) {
        this.context = context;
        this.appList = appList;
    }

    /**
     * 没有图标地址的应用显示默认图标
     */
    static void setAppIcon(Context context, ZyApp app, ImageView ivIcon) {
        // An empty or missing URL sets the default icon directly without calling the loader.
        // Otherwise the same default drawable fills both fallback arguments of loadImage.
        if (StringUtil.isEmpty(app.getIconUrl())) {
            ivIcon.setImageResource(R.drawable.default_app_icon);
        } else {
            LoadImageUtil.loadImage(context, app.getIconUrl(), R.drawable.default_app_icon,
                    R.drawable.default_app_icon, ivIcon);
        }
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds handling beyond that of the list itself.
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused without a holder, so findViewById runs on every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_app_category_grid, null);
        }
        ZyApp app = appList.get(position);
        setAppIcon(context, app, (ImageView) convertView.findViewById(R.id.iv_app_icon));
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        return convertView;
    }
}
