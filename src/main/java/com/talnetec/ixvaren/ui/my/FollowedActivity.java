/*
 * Lists followed users for the user passed in the "user" intent extra. onCreate gives that user's
 * id to a FollowedListView and attaches a FollowedUserAdapter over an initially empty list. The
 * adapter reuses the member-selection row layout: it hides the heading and selection mark, fills
 * avatar, name and sex icon from each FollowedUser, and opens that user's profile on tap. Row
 * views are recycled through a MemberItemViewHolder kept in each view's tag.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.FollowedUser;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class FollowedActivity extends BaseHeaderActivity {
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_followed);
        setHeaderCenterTextRes(R.string.followed);

        // The extra must hold a User, and only its id is used here.
        user = (User) getIntent().getSerializableExtra("user");

        FollowedListView lvFollowedUser = (FollowedListView) findViewById(R.id.lv_followed_user);
        // The list view gets the user id, while the list handed to the adapter starts empty.
        lvFollowedUser.setUid(user.getId());
        List<BaseModel> followedUserList = new ArrayList<BaseModel>();

        FollowedUserAdapter followedUserAdapter = new FollowedUserAdapter(followedUserList, this);
        lvFollowedUser.setAdapter(followedUserAdapter);
    }


    public class FollowedUserAdapter extends ZYAdapter {

        public FollowedUserAdapter(List<BaseModel> baseModelList, Context context) {
            super(baseModelList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberItemViewHolder holder;
            // A new row inflates item_choose_member and keeps its child views in a holder stored
            // as the tag. A recycled row takes the holder back from its tag and skips the lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_choose_member, null);
                holder = new MemberItemViewHolder();
                holder.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
                holder.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
                holder.ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
                convertView.setTag(holder);
            } else {
                holder = (MemberItemViewHolder) convertView.getTag();
            }

            // Each list element must be a FollowedUser; the cast fails for any other BaseModel.
            final FollowedUser followedUser = (FollowedUser) baseModelList.get(position);
            // Each bind hides the heading and shows the member section, and the selection mark is
            // hidden below, so a recycled row keeps none of those parts from earlier use.
            holder.tvCategoryModule.setVisibility(View.GONE);
            holder.llMemberModule.setVisibility(View.VISIBLE);

            // The default avatar serves as both the placeholder and the error image.
            LoadImageUtil.loadImage(context, followedUser.getUserFace(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
            holder.tvName.setText(followedUser.getUserName());
            // 0 表示女性
            if (followedUser.getSex() == 0) {
                holder.ivSex.setImageResource(R.drawable.female);
            } else {
                holder.ivSex.setImageResource(R.drawable.male);
            }

            holder.ivSelectedMark.setVisibility(View.GONE);

            convertView.setBackgroundResource(R.drawable.topic_item_selector);
            // The listener is set on every bind, so a recycled row opens the profile of the user
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonOperation.showUserInfo(context, followedUser.getUserId());
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView looks them up only once per inflated view.
     */
    private class MemberItemViewHolder {
        //category
        private TextView tvCategoryModule;

        //member
        private LinearLayout llMemberModule;
        private ImageView ivAvatar;
        private TextView tvName;
        private ImageView ivSex;
        private ImageView ivSelectedMark;
    }
}
