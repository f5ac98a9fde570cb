/*
 * Builds the profile screen's menu rows and keeps their new-message dots in step with polled
 * counts. The constructor fills itemList, a list of groups, from config flags, resources and tab
 * state. fillItemsView then inflates one row per item into the given LinearLayout and refreshes
 * the dots. Rows for the four message items store their prompt ImageView in fields, so
 * updateNewMsgPromptView can mark them only after fillItemsView has run. Clicks go through one
 * shared listener that reads the ProfileItem stored as each row's tag.
 */
package com.talnetec.ixvaren.ui.my.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.NewMessageCount;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.main.util.MainTabUtil;
import com.talnetec.ixvaren.ui.my.model.ProfileItem;
import com.talnetec.ixvaren.util.CloudDiskUtil;
import com.talnetec.ixvaren.util.poll.PollHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileItemHelper {

	private Context context;
	private ImageView ivNotification;
	private ImageView ivComment;
	private ImageView ivAtMe;
	private ImageView ivLike;

	/**
	 * Built once and posted again on every refresh, so listeners for the profile tab are told to
	 * redraw it.
	 */
	private UpdateOneMainTabViewEvent updateMainTabEvent = new UpdateOneMainTabViewEvent(
			MainTabItemTag.PROFILE);

	/**
	 * Groups in display order; each inner list is drawn as one block with a top gap before its
	 * first row.
	 */
	private List<List<ProfileItem>> itemList;

	public ProfileItemHelper(Context context) {
		this.context = context;
		initItemList();
	}

	public void fillItemsView(LinearLayout llList) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the first row of a group uses firstLp, which adds the top margin that separates
		// groups; other rows use lp, which has no margins.
		firstLp.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.lable_margin_in_my_fragment), 0,
				0);

		for (List<ProfileItem> subList : itemList) {
			for (int i = 0; i < subList.size(); ++i) {
				ProfileItem item = subList.get(i);
				View view = genItemView(item);

				// A one-item group gets both treatments: the top margin as its first row and the
				// selector background as its last.
				if (i == subList.size() - 1) {// 每组的最后一个
					view.setBackgroundResource(R.drawable.common_item_selector);
				}

				if (i == 0) {// 第一个来使用另外一个LayoutParams
					llList.addView(view, firstLp);
				} else {
					llList.addView(view, lp);
				}

			}
		}
		// Called here so the dots reflect counts that arrived before the rows existed.
		updateNewMsgPromptView();
	}

	private View genItemView(ProfileItem item) {
		View v = View.inflate(context, R.layout.item_profile, null);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_item_icon);
		TextView tvName = (TextView) v.findViewById(R.id.tv_item_name);
		ImageView ivNewMsgPrompt = (ImageView) v.findViewById(R.id.iv_item_new_msg_prompt);

		ivIcon.setImageResource(item.getIconRes());
		tvName.setText(item.getNameRes());

		// Switching on the name string resource picks which prompt field this row feeds; rows with
		// any other name keep no reference.
		switch (item.getNameRes()) {
		case R.string.notification:
			ivNotification = ivNewMsgPrompt;
			break;
		case R.string.comment:
			ivComment = ivNewMsgPrompt;
			break;

		case R.string.like:
			ivLike = ivNewMsgPrompt;
			break;
		case R.string.at_me:
			ivAtMe = ivNewMsgPrompt;
			break;
		}

		// The tag carries the item to the shared click listener, which casts it back.
		v.setTag(item);
		v.setOnClickListener(onProfileItemClickLis);
		return v;
	}

	/**
	 * Reads the latest counts held by PollHelper; with no counts yet it returns before touching
	 * any view or posting.
	 */
	public void updateNewMsgPromptView() {
		NewMessageCount newMessageCount = PollHelper.getInstance().getNewMessageCount();
		if (newMessageCount == null) {
			return;
		}

		int notificationCount = newMessageCount.getCountByType(NewMessageCount.CountType.NOTIFICATION);
		// Null until fillItemsView has built that row, so a refresh before then skips that dot.
		if (ivNotification != null) {
			// The selected state shows the dot; a count of zero or less clears it.
			ivNotification.setSelected(notificationCount > 0);
		}

		int commentCount = newMessageCount.getCountByType(NewMessageCount.CountType.COMMENT);
		if (ivComment != null) {
			ivComment.setSelected(commentCount > 0);
		}

		int atMeCount = newMessageCount.getCountByType(NewMessageCount.CountType.ATME);
		if (ivAtMe != null) {
			ivAtMe.setSelected(atMeCount > 0);
		}

		int likeCount = newMessageCount.getCountByType(NewMessageCount.CountType.LIKE);
		if (ivLike != null) {
			ivLike.setSelected(likeCount > 0);
		}

		// Posted whenever counts exist, even if no row views have been built yet.
		EventBus.getDefault().post(updateMainTabEvent);
	}

	/**
	 * Sums the four message types shown on this screen, e.g. 2 notifications, 0 comments, 1 at-me
	 * and 3 likes give 6; with no counts it returns 0.
	 */
	public int getNewMessageCount() {
		int messageCount = 0;
		NewMessageCount newMessageCount = PollHelper.getInstance().getNewMessageCount();
		if (newMessageCount == null) {
			return messageCount;
		}

		messageCount += newMessageCount.getCountByType(NewMessageCount.CountType.NOTIFICATION);
		messageCount += newMessageCount.getCountByType(NewMessageCount.CountType.COMMENT);
		messageCount += newMessageCount.getCountByType(NewMessageCount.CountType.ATME);
		messageCount += newMessageCount.getCountByType(NewMessageCount.CountType.LIKE);

		return messageCount;
	}

	private void initItemList() {
		itemList = new ArrayList<>();
		// 个人信息
		List<ProfileItem> singleItem = new ArrayList<>();
		singleItem.add(new ProfileItem(R.string.personal_profile, R.drawable.icon_personal_profile,
				R.integer.profile_item_tag_personal_profile));
		itemList.add(singleItem);
		// The contact row is added as its own group only when the contact tab is absent from the
		// main tabs.
		if (!MainTabUtil.isContainsThisTab(context, MainTabItemTag.CONTACT)) {//通讯录改为底部模块后，将不在个人中心显示
			singleItem = new ArrayList<>();
			singleItem.add(new ProfileItem(R.string.item_contact, R.drawable.item_contact, R.integer.profile_item_tag_contact));
			itemList.add(singleItem);
		}
		// 钱包（如果支持的话）
		if (AppConfig.IS_SUPPORT_WALLET) {
			singleItem = new ArrayList<>();
			singleItem.add(new ProfileItem(R.string.wallet, R.drawable.icon_user_info_wallet,
					R.integer.profile_item_tag_wallet));
			itemList.add(singleItem);
		}

		// 提示消息
		List<ProfileItem> msgList = new ArrayList<>();
		// The four message rows form one group; their name resources are the ones genItemView
		// matches to keep prompt views.
		msgList.add(new ProfileItem(R.string.at_me, R.drawable.icon_user_info_atme, R.integer.profile_item_tag_atme));
		msgList.add(new ProfileItem(R.string.comment, R.drawable.icon_user_info_comment,
				R.integer.profile_item_tag_comment));
		msgList.add(new ProfileItem(R.string.like, R.drawable.icon_user_info_like, R.integer.profile_item_tag_like));
		msgList.add(new ProfileItem(R.string.notification, R.drawable.icon_user_info_notification,
				R.integer.profile_item_tag_notification));
		itemList.add(msgList);

		// 我的某些服务
		List<ProfileItem> serviceList = new ArrayList<>();
		// Each service row depends on its own boolean resource, so any subset of the three can
		// appear.
		if (context.getResources().getBoolean(R.bool.need_show_service_in_profile)) {
			serviceList.add(new ProfileItem(R.string.my_service, R.drawable.icon_user_info_serving,
					R.integer.profile_item_tag_serving));
		}
		if (context.getResources().getBoolean(R.bool.need_show_classroom_in_profile)) {
			serviceList.add(new ProfileItem(R.string.my_classroom, R.drawable.icon_user_info_classroom,
					R.integer.profile_item_tag_classroom));
		}
		if (context.getResources().getBoolean(R.bool.need_show_group_in_profile)) {
			serviceList.add(new ProfileItem(R.string.my_group, R.drawable.icon_user_info_group,
					R.integer.profile_item_tag_group));
		}
		// An empty service group is skipped so no stray gap is drawn.
		if (serviceList.size() > 0) {
			itemList.add(serviceList);
		}

		// The cloud disk group is added only when the permission check passes.
		if (CloudDiskUtil.checkCloudDiskPermision()) {
			List<ProfileItem> cloudList = new ArrayList<>();
			cloudList.add(new ProfileItem(R.string.cloud_disk, R.drawable.icon_user_info_cloud_disk,
					R.integer.profile_item_tab_cloud_disk));
			itemList.add(cloudList);
		}

		List<ProfileItem> draftList = new ArrayList<>();
		// 草稿箱
		draftList.add(new ProfileItem(R.string.drafts, R.drawable.icon_user_info_draft, R.integer.profile_item_tag_draft));
		// The drafts group is always added, and always last.
		itemList.add(draftList);
	}

	private View.OnClickListener onProfileItemClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Relies on every row having a ProfileItem tag, which genItemView sets.
			ProfileItem profileItem = (ProfileItem) v.getTag();
			profileItem.onClickItem(context);
		}
	};

}
