/*
 * Shows the followers of the User passed in the launching intent under the "user" extra. onCreate
 * gives a FollowerListView that user's id and a FollowerUserAdapter over a list that starts empty.
 * The adapter turns each FollowerUser entry into a row with avatar, name and sex icon, and a tap
 * on a row opens that follower's profile through CommonOperation.showUserInfo.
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
import com.talnetec.ixvaren.model.FollowerUser;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class FollowerActivity extends BaseHeaderActivity {
	/**
	 * Set in onCreate from the "user" extra; the extra must be present, since its id is read right
	 * away.
	 */
	private User user;
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class MemberItemViewHolder {
		TextView tvCategoryModule;
		LinearLayout llMemberModule;
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivSex;
		ImageView ivSelectedMark;
	}

	public class FollowerUserAdapter extends ZYAdapter {

		public FollowerUserAdapter(List<BaseModel> dataList, Context context) {
			super(dataList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberItemViewHolder holder = null;
			// A new row is inflated only when ListView has no recycled view to offer; otherwise
			// the holder is taken from the tag set here.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_choose_member, null);

				holder = new MemberItemViewHolder();
				holder.tvCategoryModule = (TextView) convertView
						.findViewById(R.id.tv_member_category);
				holder.llMemberModule = (LinearLayout) convertView
						.findViewById(R.id.ll_member_module);
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.ivSex = (ImageView) convertView
						.findViewById(R.id.iv_sex);
				holder.ivSelectedMark = (ImageView) convertView
						.findViewById(R.id.iv_selected_mark);
				convertView.setTag(holder);
			} else {
				holder = (MemberItemViewHolder) convertView.getTag();
			}

			// Assumes every element of the adapter's list is a FollowerUser; any other BaseModel
			// fails the cast.
			final FollowerUser fu = (FollowerUser) baseModelList.get(position);

			// Every row is a member, so the layout's category header and selection mark are hidden
			// on each bind.
			holder.tvCategoryModule.setVisibility(View.GONE);
			holder.llMemberModule.setVisibility(View.VISIBLE);
			LoadImageUtil.loadImage(context, fu.getUserFace(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
			
			holder.tvName.setText(fu.getUserName());
			// 0 marks a female user
			if(fu.getSex() == 0) {
				holder.ivSex.setImageResource(R.drawable.female);
			} else {
				holder.ivSex.setImageResource(R.drawable.male);
			}
			
			holder.ivSelectedMark.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.topic_item_selector);
			
			// The listener is reset on every bind because a recycled row must open the profile of
			// the follower it now shows, which is the one captured in fu.
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					CommonOperation.showUserInfo(context, fu.getUserId());
				}
			});
			return convertView;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follower);
		setHeaderCenterTextRes(R.string.follower);
		
		user = (User) getIntent().getSerializableExtra("user");
		
		FollowerListView flv_follower_user= (FollowerListView) findViewById(R.id.lv_follower_user);
		flv_follower_user.setUid(user.getId());
		List<BaseModel> followerList = new ArrayList<BaseModel>();
		// The adapter starts with an empty list; nothing here adds to it.
		FollowerUserAdapter adapter = new FollowerUserAdapter(followerList, this);		
		flv_follower_user.setAdapter(adapter);
	}

}
