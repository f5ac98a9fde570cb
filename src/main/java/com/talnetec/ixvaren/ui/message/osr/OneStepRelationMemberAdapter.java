/*
 * Feeds a grid of member tiles: one avatar-and-name tile per user, plus a trailing "more" tile
 * once the list reaches the page size. Each tile comes from an inflated layout into which the
 * holder inserts a square image container, sized so four fit across the screen after 64dp of
 * space. Tapping a user tile opens that user's profile through the User stored as a tag on the
 * avatar. Tapping the "more" tile opens the all-members screen, passing the relation as an intent
 * extra. A delete icon is created in every tile but hidden on every bind.
 */
package com.talnetec.ixvaren.ui.message.osr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

/**
 * 一步关系成员界面群组成员适配器
 * 类名称：OneStepRelationMemberAdapter
 */
public class OneStepRelationMemberAdapter extends BaseAdapter {

    private Context context;
    private List<User> users;
    private int pageMaxCount;
    private int imageWidth;
    private OneStepRelation relation;

    public OneStepRelationMemberAdapter(Context context, List<User> users, int pageMaxCount, OneStepRelation relation) {
        super();
        this.context = context;
        this.users = users;
        this.pageMaxCount = pageMaxCount;
        this.relation = relation;
        // Tile side is the screen width minus 64dp, split four ways; for example, if the screen is
        // 1080px and 64dp converts to 192px, each tile is (1080 - 192) / 4 = 222px.
        this.imageWidth = (App.getScreenWidth() - DensityUtil.dip2px(context, 64)) / 4;
    }

    @Override
    public int getCount() {
        // With a page size of 19, a list of 12 users gives 12 items and a list of 19 gives 20, the
        // last being the "more" tile; any size not below the page size adds that tile.
        if (users.size() < pageMaxCount) {
            return users.size();
        } else {
            return users.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions past the user list return the position itself, so the "more" tile's item is an
        // Integer, not a User.
        if (position < users.size()) {
            return users.get(position);
        } else {
            return position;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgMemberViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_msg_member_window, null);
            holder = new MsgMemberViewHolder(convertView);
            convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, holder);
        } else {
            holder = (MsgMemberViewHolder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
        }
        
        // Hidden on every bind so no tile, recycled or new, shows the delete icon.
        holder.ivDel.setVisibility(View.GONE);
        // Only the position equal to the user count is the "more" tile, and getCount makes that
        // position exist only when the list is full.
        if (position == users.size()) {// 最后一个显示查看更多按钮
            holder.ivAvatar.setImageResource(R.drawable.icon_tcourse_member_more);
            holder.tvName.setText("");
            // The "more" tile uses its own listener, which never reads the user tag, so a stale
            // tag left on a recycled view is harmless here.
            holder.ivAvatar.setOnClickListener(click);

        } else {// 显示用户头像和昵称
            User user = users.get(position);
            LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
            holder.tvName.setText(user.getUserName());
            holder.ivAvatar.setTag(CONVERTVIEW_CLICKLISTENER_TAG, user);
            holder.ivAvatar.setOnClickListener(userDetailClick);
        }
        return convertView;
    }

    private class MsgMemberViewHolder {

        ImageView ivAvatar;
        ImageView ivDel;
        TextView tvName;

        @SuppressWarnings("deprecation")
		public MsgMemberViewHolder(View view) {
            // Builds the image part in code: a RelativeLayout with square imageWidth sides and 7dp
            // margins, the avatar filling it and the delete icon added on top. It is inserted as
            // the first child of the inflated root, which must be a LinearLayout for the cast
            // below.
            RelativeLayout rlImage = new RelativeLayout(context);
            LinearLayout.LayoutParams rlImageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            int m = DensityUtil.dip2px(context, 7);
            rlImageParams.setMargins(m, m, m, m);
            rlImage.setLayoutParams(rlImageParams);

            ivAvatar = new ImageView(context);
            ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            rlImage.addView(ivAvatar);

            ivDel = new ImageView(context);
            ivDel.setImageResource(R.drawable.delete_pic_click);
            rlImage.addView(ivDel);

            LinearLayout llImageAndDel = (LinearLayout) view;
            llImageAndDel.addView(rlImage, 0);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }

    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OneStepRelationAllMemberActivity.class);
            intent.putExtra("one_step_relation", relation);
            context.startActivity(intent);
        }
    };

    private View.OnClickListener userDetailClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = (User) v.getTag(CONVERTVIEW_CLICKLISTENER_TAG);
            if (user.getId() <= 0) {
                App.Logger.t(context, context.getString(R.string.user_not_inited));
                return;
            }
            CommonOperation.showUserInfo(context, user.getId());
        }
    };

    /**
     * Tag keys come from resource ids because setTag(int, Object) requires a resource id as its
     * key.
     */
    public static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;
    public static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
}
