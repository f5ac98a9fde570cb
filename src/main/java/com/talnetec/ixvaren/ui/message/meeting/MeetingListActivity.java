/*
 * Lists meetings in a MeetingListView filtered by one of five categories, picked from a popup
 * opened by tapping the header title. onCreate passes the "key_boolean" and "app_id" Intent extras
 * to the list view through init. curType is shared by the popup and the list view: picking a
 * different category sets the header text, stores the new index, passes it to the list view and
 * starts a fresh refresh. A main-thread EventBus handler also inserts, replaces or removes single
 * meetings in the same list the adapter shows, then redraws it.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingListActivity extends BaseHeaderActivity {

	// 显示数据控件
	private MeetingListView lvServing;
	// 数据
	private List<BaseModel> servingModels;
	// 适配器
	private MeetingAdapter servingAdapter;

	// 分类，默认为0，“邀请”
	private int curType = 0;

	// 是否是获取所有服务 true：全部服务 浏览 false ：我订阅的
	private boolean isGetAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meeting);

		// 分类按钮
		final Drawable categoryArrow = getResources().getDrawable(
				R.drawable.show_category_arrow_selector);
		// setCompoundDrawables draws a drawable within its own bounds, so without these bounds the
		// arrow would have zero size and would not appear.
		categoryArrow.setBounds(0, 0, categoryArrow.getMinimumWidth(),
				categoryArrow.getMinimumHeight());
		tvHeaderCenter.setCompoundDrawables(null, null, categoryArrow, null);
		// The activity itself handles the click, and onClick below sends header_center taps to the
		// category popup.
		tvHeaderCenter.setOnClickListener(this);
		// The starting title matches the default curType of 0, the first popup entry.
		tvHeaderCenter.setText(R.string.meeting_tab_tag_invited);

		// 获取是否为全部服务，默认为false
		isGetAll = getIntent().getBooleanExtra("key_boolean", false);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化服务控件
		lvServing = (MeetingListView) findViewById(R.id.mlv_serving);
		// 获取是否是所有服务 true：全部服务 false ：我订阅的
		lvServing.setGetAllServing(isGetAll);
		// 初始化数据适配器
		servingModels = new ArrayList<BaseModel>();
		// The adapter holds this same list instance, which is why the event handler can change
		// servingModels and then just call notifyDataSetChanged.
		servingAdapter = new MeetingAdapter(servingModels, this);
		// 初始化控件数据
		lvServing.setAdapter(servingAdapter);
		// 设置类型
		lvServing.setType(curType);
		// 获取应用ID
		String appId = getIntent().getStringExtra("app_id");
		// 设置应用ID
		lvServing.setAppId(appId);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.header_center:
			// While a refresh or page load is running the popup does not open, so the category
			// cannot change in the middle of a request.
			if (lvServing.isRefreshOrLoading())
				return;
			showCategoryWindow(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击了中心按钮，弹出分类菜单
	 * 
	 * @param header_center
	 */
	private void showCategoryWindow(View header_center) {
		// Items are added in the order 0 to 4, so each item's position in the popup equals its
		// curType value and its case in onActionItemClick; for example, tapping "attended" gives
		// position 1.
		List<ActionItem> actionItems = new ArrayList<ActionItem>();

		// 邀请
		ActionItem invited = new ActionItem(R.string.meeting_tab_tag_invited);
		invited.setSelected(curType == 0);
		actionItems.add(invited);
		// 已参加的
		ActionItem attended = new ActionItem(R.string.meeting_tab_tag_attended);
		attended.setSelected(curType == 1);
		actionItems.add(attended);
		// 未处理的
		ActionItem unhandle = new ActionItem(R.string.meeting_tab_tag_unhandle);
		unhandle.setSelected(curType == 2);
		actionItems.add(unhandle);
		// 未参加的
		ActionItem unjoin = new ActionItem(R.string.meeting_tab_tag_unjoin);
		unjoin.setSelected(curType == 3);
		actionItems.add(unjoin);
		// 参加的
		ActionItem join = new ActionItem(R.string.meeting_tab_tag_join);
		join.setSelected(curType == 4);
		actionItems.add(join);

		CommonCategoryWindow categoryWindow = new CommonCategoryWindow(this,
				actionItems) {
			@Override
			public void onActionItemClick(int position) {
				// Picking the category already shown just closes the menu, with no reload.
				if (position == curType) // 和当前分类一样，不做处理，关闭菜单即可
					return;
				switch (position) {
				// 邀请
				case 0:
					// 设置标题
					setHeaderCenterTextRes(R.string.meeting_tab_tag_invited);
					break;
				// 已参加的
				case 1:
					// 设置标题
					setHeaderCenterTextRes(R.string.meeting_tab_tag_attended);
					break;
				// 未处理
				case 2:
					// 设置标题
					setHeaderCenterTextRes(R.string.meeting_tab_tag_unhandle);
					break;
				// 未参加的
				case 3:
					// 设置标题
					setHeaderCenterTextRes(R.string.meeting_tab_tag_unjoin);
					break;
				// 参加的
				case 4:
					// 设置标题
					setHeaderCenterTextRes(R.string.meeting_tab_tag_join);
					break;
				default:
					break;
				}
				// The new type must reach the list view before refreshNew, because the refresh
				// request reads the type when it runs.
				curType = position;
				lvServing.setType(curType);
				// 重新刷新
				lvServing.refreshNew();
			}
		};
		categoryWindow.show(header_center);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
		// 如果当前用户为空，直接返回
        if(App.getCurrentUser() == null) return;
		Meeting meeting = event.getMeeting();
		// 如果为空直接返回
		if(meeting == null)
			return;
		// 判断是否为删除
		if(event.getExtraAction() == null || event.getExtraAction() != ExtraAction.DELETE_MEETING) {
			// 判断当前列表中是否有这条对象
			int index = servingModels.indexOf(meeting);
			// indexOf finds a match by Meeting's equals: a meeting not found is inserted at the
			// top, while a known one is replaced in place and keeps its position.
			if (index == -1) {
				servingModels.add(0, meeting);
			} else {
				servingModels.set(index, meeting);
			}
		}else {
			// Only the first equal element is removed; if the meeting is not in the list, the list
			// is left unchanged.
			servingModels.remove(meeting);
		}
		// 刷新数据
		servingAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected boolean needRegisterEventBus() {
		// Returns true, which asks the base class for EventBus registration; the @Subscribe
		// handler above needs this to receive events.
		return true;
	}
	
}
