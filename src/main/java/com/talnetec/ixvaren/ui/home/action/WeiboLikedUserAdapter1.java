/*
 * Binds the list of users who liked a weibo from the item_weibo_liked_user_list1 layout, showing
 * each user's avatar and name. getView reuses a ViewHolder stored under a tag key and tags each
 * row with its WeiboLikedUser. A single listener shared by all rows reads that tag and opens the
 * tapped user's profile.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.WeiboLikedUser;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

public class WeiboLikedUserAdapter1 extends WeiboActionContentAdapter {

    public WeiboLikedUserAdapter1(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_weibo_liked_user_list1, null);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // Keying the holder by resource id leaves room for the separate click tag on the same
            // view.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Items are assumed to be WeiboLikedUser; another BaseModel type throws
        // ClassCastException.
        WeiboLikedUser like = (WeiboLikedUser) baseModelList.get(position);
        // The default avatar is passed for both fallback images.
        LoadImageUtil.loadImage(context, like.getFace(), R.drawable.default_avatar,
                R.drawable.default_avatar, holder.ivAvatar);
        holder.tvName.setText(like.getUserName());
        // The tag is refreshed on every bind, so a recycled row opens the user it currently shows.
        convertView.setTag(R.string.convertview_clicklistener_tag, like);
        convertView.setOnClickListener(converviewListener);
        return convertView;
    }

    private View.OnClickListener converviewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The user comes from the tapped row's tag, not from a position.
            WeiboLikedUser like = (WeiboLikedUser) v.getTag(R.string.convertview_clicklistener_tag);
            CommonOperation.showUserInfo(context, like.getUid());
        }
    };

    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
    }
}
