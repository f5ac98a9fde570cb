/*
 * Binds the two row kinds of AppEditSection. A header row shows the category name. An app row
 * shows the app name, a fixed default icon, and a toggle whose image reflects whether the app is
 * on the home page. The toggle is registered as a child click, so the host handles add or remove
 * through the adapter's child-click listener.
 */
package com.talnetec.ixvaren.ui.app.edit.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.ZyApp;

import java.util.List;

/**
 * 按分类列出所有应用，每个应用带“添加/移除”按钮（子视图点击）；锁定的应用总在首页，没有按钮
 */
public class AppEditAdapter extends BaseSectionQuickAdapter<AppEditSection, BaseViewHolder> {

    public AppEditAdapter(int layoutResId, int sectionHeadResId, List<AppEditSection> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, AppEditSection item) {
        helper.setText(R.id.tv_category_name, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEditSection item) {
        ZyApp app = item.t;
        helper.setText(R.id.tv_app_name, app.getName());
        helper.setImageResource(R.id.iv_app_icon, R.drawable.default_app_icon);
        ImageView ivToggle = helper.getView(R.id.iv_add_or_remove);
        ivToggle.setImageResource(app.isAddedToHome() ? R.drawable.remove_app_shortcut : R.drawable.add_app_shortcut);
        // Locked apps hide the toggle, so they cannot be added or removed from here.
        helper.setVisible(R.id.iv_add_or_remove, !app.isLocked());
        helper.addOnClickListener(R.id.iv_add_or_remove);
    }
}
