/*
 * Fills a list with users from search results, each row showing the avatar and user name. Rows are
 * recycled through a view holder stored under one tag key. The row's User is stored under a second
 * key. A single shared click listener reads that User back and either starts a personal letter or
 * opens the user's profile.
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
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

public class ResultUserAdapter extends ZYAdapter {

    public ResultUserAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // on the recycled view is reused.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contacts_fragment_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(R.string.convertview_viewholder_tag, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Every item in the list is cast to User, so the list may hold only User objects.
        User user = (User) baseModelList.get(i);
        // The default avatar serves as both the placeholder and the fallback image.
        LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, viewHolder.ivAvatar);
        viewHolder.tvName.setText(user.getUserName());
        // The user is stored on the row itself, so the one listener can serve every row.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(cli);
        return convertView;
    }

    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
    }

    View.OnClickListener cli = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = (User) v.getTag(R.string.convertview_clicklistener_tag);
            // A user whose id is -10000 goes to sendPersonalLetter. Every other id opens the user
            // info for that id.
            if (user.getId() == -10000) {
                CommonOperation.sendPersonalLetter(context, user);
            } else {
                CommonOperation.showUserInfo(context, user.getId());
            }
        }
    };
}
