/*
 * Turns a flat list of MemberItem into two kinds of rows: category header rows that show a name,
 * and member rows that show an avatar, a name and a selected mark. The list is held by reference,
 * so the owner changes selection or contents in that list and calls notifyDataSetChanged to
 * redraw.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.model.MemberItem;

import java.util.List;

/**
 * 选择成员的列表：分类（拼音首字母）一行，成员一行（头像、名字、是否选定）
 */
public class MemberItemForChooseAdapter extends BaseAdapter {
    private List<MemberItem> memberItemList;
    private Context context;

    public MemberItemForChooseAdapter(List<MemberItem> memberItemList, Context context) {
        this.memberItemList = memberItemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return memberItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle header rows and member rows separately, which
        // getView relies on when it reuses convertView without checking its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a category header and type 1 a member row; both must stay below
        // getViewTypeCount.
        return memberItemList.get(position).isCategory() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberItem memberItem = memberItemList.get(position);
        if (memberItem.isCategory()) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_member_category, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_category_name)).setText(memberItem.getCategoryName());
            return convertView;
        }

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_member_for_choose, null);
        }
        ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        // The same default_avatar drawable is passed for both drawable arguments, so a missing or
        // loading avatar looks the same.
        LoadImageUtil.loadImage(context, memberItem.getEmployee().getUserface(), R.drawable.default_avatar,
                R.drawable.default_avatar, ivAvatar);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(memberItem.getEmployee().getName());
        convertView.findViewById(R.id.iv_mark_selected)
                .setVisibility(memberItem.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
