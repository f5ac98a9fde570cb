/*
 * Describes one row of the profile menu by three resource ids and turns a tap into navigation.
 * onClickItem switches on the tag id, builds an Intent for the matching screen and starts it with
 * the given context. A row whose tag matches no case does nothing when tapped.
 */
package com.talnetec.ixvaren.ui.my.model;

import android.content.Context;
import android.content.Intent;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.WeiboDraftListActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.CloudFileActivity;
import com.talnetec.ixvaren.ui.home.app.group.GroupListActivity;
import com.talnetec.ixvaren.ui.message.serving.ServingListActivity;
import com.talnetec.ixvaren.ui.my.ContactActivity;
import com.talnetec.ixvaren.ui.my.MyDetailInfoActivity;
import com.talnetec.ixvaren.ui.my.notification.NotificationActivity;
import com.talnetec.ixvaren.ui.my.wallet.PayCodeActivity;

/**
 * “我的”页面中的一项：名称、图标和标识（R.integer.profile_item_tag_*），点击时打开对应界面
 */
public class ProfileItem {
    private int nameRes;
    private int iconRes;
    /**
     * Compared as a resource id against the R.integer.profile_item_ ids in onClickItem, not
     * against the values those resources hold.
     */
    private int tagRes;

    /**
     * Stores the three ids as given without any check, so an unknown tag only shows up as a row
     * that does nothing.
     */
    public ProfileItem(int nameRes, int iconRes, int tagRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.tagRes = tagRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * 打开该项的界面；“我的”服务和群组只列出自己加入的
     */
    public void onClickItem(Context context) {
        Intent intent = null;
        switch (tagRes) {
            case R.integer.profile_item_tag_personal_profile:
                intent = new Intent(context, MyDetailInfoActivity.class);
                break;
            case R.integer.profile_item_tag_contact:
                intent = new Intent(context, ContactActivity.class);
                break;
            case R.integer.profile_item_tag_wallet:
                intent = new Intent(context, PayCodeActivity.class);
                break;
            case R.integer.profile_item_tag_notification:
                intent = new Intent(context, NotificationActivity.class);
                break;
            case R.integer.profile_item_tag_serving:
                intent = new Intent(context, ServingListActivity.class).putExtra("key_boolean", false);
                break;
            case R.integer.profile_item_tag_group:
                intent = new Intent(context, GroupListActivity.class).putExtra("key_boolean", false);
                break;
            case R.integer.profile_item_tag_draft:
                intent = new Intent(context, WeiboDraftListActivity.class);
                break;
            // The cloud disk row starts its own screen through CloudFileActivity.startForShare and
            // leaves intent null, so the start below is skipped.
            case R.integer.profile_item_tab_cloud_disk:
                CloudFileActivity.startForShare(context);
                break;
        }
        // intent is null when tagRes matched no case or when the case started its screen itself.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
