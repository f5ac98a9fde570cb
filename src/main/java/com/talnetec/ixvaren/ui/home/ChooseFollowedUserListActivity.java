/*
 * Shows the user's followed users as a searchable list grouped under sorted category headers, lets
 * them pick several, and returns the picks to the caller. retrieveFollowedUsers loads employees in
 * the background, from the local cache or from the server when asked to update or when the cache
 * is empty. onExecuteSucceeded then groups them into allMemberItemList and copies that into
 * curMemberItemList, the list given to the adapter. Search narrows curMemberItemList, and the
 * letter bar on the side is rebuilt from the headers left in it. Each pick is kept in
 * curSelectedMemberItemList and shown as a chip in llSelectedMembers, and the OK button returns
 * that list.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.FollowedUserDao;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseFollowedUserListActivity extends BaseHeaderActivity {

	private EditText edtSearch;
	private LinearLayout llSelectedMembers;
	private HorizontalScrollView hsSelectedMembers;
	private ListView lvMemberList;
	/**
	 * When set, onExecuteSucceeded drops the current user from the list and may preselect
	 * addedReceivers.
	 */
	private boolean isChooseReceivers = false;
	/** 首次选择接收人 */
	private boolean isFirstChooseReceivers = false;
	/**
	 * Items matched by equals against the loaded list to preselect them; cleared after an update.
	 */
	private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();

	private MemberItemForChooseAdapter adapter;

	/**
	 * Full grouped list: each category header item is followed by its members. It is rebuilt on
	 * every load.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * The list shown by the adapter. It is refilled in place with clear and addAll and never
	 * replaced, so the adapter keeps showing it.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Assigned on the background thread in doExecute and read afterwards on the UI thread in
	 * onExecuteSucceeded.
	 */
	private List<Employee> allEmps;

	/**
	 * Kept in the same order as the chip views in llSelectedMembers, so item i matches child i.
	 * deleteSelectedMember relies on this. The last child of llSelectedMembers is a fixed view
	 * that comes after all chips.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

	private LinearLayout llPyActionBar;
	private TextView tvPyName;

	private LinearLayout.LayoutParams pyItemLp;
	/**
	 * Display height minus 158dp, split evenly among the letters to give pyItemHeight.
	 */
	private float pyActionBarHeight;
	private float pyItemHeight;
	/**
	 * Category names in the order they appear in curMemberItemList; they become the letters of the
	 * side bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_member);

		setHeaderCenterTextRes(R.string.contact);
		setHeaderRightTextRes(R.string.update);

		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search results hold no headers, so the letter bar is hidden while a key is
				// typed.
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}

				searchMember(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes curMemberItemList, which may be the filtered list rather than
				// the full one.
				MemberItem selectedMemberItem = curMemberItemList
						.get(position);
				// Header rows cannot be selected.
				if (selectedMemberItem.isCategory()) {
					return;
				}

				if (selectedMemberItem.isSelected()) {
					deleteSelectedMember(selectedMemberItem);
				} else {
					addSelectedMember(selectedMemberItem);
				}
			}
		});

		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		initPyActionBar();

		// Reads the cache first and calls the server only if the cache is empty.
		retrieveFollowedUsers(false);
	}

	@Override
	protected void onClickHeaderRight() {
		// Ignores the update tap while a load is running.
		if (getSimpleLoadingView().isLoading()) {
			return;
		}

		retrieveFollowedUsers(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			Intent intent = new Intent();
			// Result code 33 carries the selected items under the "members" extra.
			intent.putExtra("members", curSelectedMemberItemList);
			setResult(33, intent);

			finish();

			break;

		default:
			break;
		}
	}

	// 获取分好组后的成员列表
	private List<MemberItem> genMemberItemList() {
		// 分组成员
		List<MemberItem> result = new ArrayList<MemberItem>();

		// Groups employees by getCategoryString; members keep their order from allEmps within each
		// group.
		Map<String, List<MemberItem>> secMap = new HashMap<String, List<MemberItem>>();
		for (Employee employee : allEmps) {
			String cat = employee.getCategoryString();

			if (secMap.containsKey(cat)) {
				secMap.get(cat).add(new MemberItem(employee));
			} else {
				secMap.put(cat, new ArrayList<MemberItem>());
				secMap.get(cat).add(new MemberItem(employee));
			}
		}

		Object[] catObjecs = secMap.keySet().toArray();
		ArrayList<String> catList = new ArrayList<String>();
		for (Object catObject : catObjecs) {
			catList.add((String) catObject);
		}

		// Categories are sorted in natural String order. For example, keys "B" and "A" give:
		// header A, A's members, header B, B's members.
		Collections.sort(catList);
		for (String cat : catList) {
			result.add(new MemberItem(cat));
			result.addAll(secMap.get(cat));
		}
		return result;
	}

	private void removeMyselfFromAllEmpList() {
		// Uses the iterator's remove so that removing while iterating does not throw
		// ConcurrentModificationException.
		Iterator<Employee> it = allEmps.iterator();

		while (it.hasNext()) {
			Employee emp = it.next();
			if (emp.getId() == App.getCurrentUser().getId()) {
				it.remove();
			}
		}
	}

	/**
	 * Adds a chip for every preselected item. These chips remove themselves directly instead of
	 * going through deleteSelectedMember.
	 */
	private void setSelectedMembersView() {
		for (MemberItem mi : curSelectedMemberItemList) {
			View selectedMemberItemView = View.inflate(this,
					R.layout.item_selected_member, null);

			final ImageView ivAvatar = (ImageView) selectedMemberItemView
					.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) selectedMemberItemView
					.findViewById(R.id.tv_name);

			LoadImageUtil.loadImage(this, mi.getEmployee().getUserface(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					ivAvatar);
			tvName.setText(mi.getEmployee().getName());

			selectedMemberItemView.setTag(mi);
			selectedMemberItemView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MemberItem selectedMi = (MemberItem) v.getTag();

							llSelectedMembers.removeView(v);
							selectedMi.setSelected(false);
							curSelectedMemberItemList.remove(selectedMi);
							adapter.notifyDataSetChanged();
						}
					});

			// Inserting before the last child keeps the fixed trailing view at the end.
			llSelectedMembers.addView(selectedMemberItemView,
					llSelectedMembers.getChildCount() - 1);
		}

		// getWidth does not yet count chips added before the next layout pass, so 50dp per chip is
		// added to aim past the end. smoothScrollTo clamps the value to the real scroll range.
		int maxScrollX = llSelectedMembers.getWidth()
				+ DensityUtil.dip2px(this, 50)
				* curSelectedMemberItemList.size();
		hsSelectedMembers.smoothScrollTo(maxScrollX, 0);
	}

	private void addSelectedMember(MemberItem selectedMemberItem) {
		// Marks the item, then notifies so its row redraws as selected.
		selectedMemberItem.setSelected(true);
		adapter.notifyDataSetChanged();
		curSelectedMemberItemList.add(selectedMemberItem);

		View selectedMemberItemView = View.inflate(this,
				R.layout.item_selected_member, null);

		final ImageView ivAvatar = (ImageView) selectedMemberItemView
				.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) selectedMemberItemView
				.findViewById(R.id.tv_name);

		LoadImageUtil.loadImage(this, selectedMemberItem.getEmployee()
				.getUserface(), R.drawable.default_avatar,
				R.drawable.default_avatar, ivAvatar);
		tvName.setText(selectedMemberItem.getEmployee().getName());

		selectedMemberItemView.setTag(selectedMemberItem);

		// The chip goes before the fixed trailing child, at the same index as its item in
		// curSelectedMemberItemList.
		llSelectedMembers.addView(selectedMemberItemView,
				llSelectedMembers.getChildCount() - 1);

		int maxScrollX = llSelectedMembers.getWidth()
				+ DensityUtil.dip2px(this, 50);
		hsSelectedMembers.smoothScrollTo(maxScrollX, 0);

		selectedMemberItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectedMember((MemberItem) v.getTag());
			}
		});
	}

	private void clearSelectedMemberView() {
		int childCount = llSelectedMembers.getChildCount();
		// One child means there are no chips, only the fixed trailing view.
		if (childCount == 1) {
			return;
		}

		// Removes childCount - 1 views from the front. With 4 children, 3 chips go and the
		// trailing view stays.
		for (int i = 1, size = llSelectedMembers.getChildCount(); i < size; i++) {
			llSelectedMembers.removeViewAt(0);
		}
	}

	private void deleteSelectedMember(MemberItem selectedMemberItem) {
		// The index is read before removal; it is also the chip's position, because items and
		// chips are appended in step.
		int i = curSelectedMemberItemList.indexOf(selectedMemberItem);

		curSelectedMemberItemList.remove(selectedMemberItem);
		llSelectedMembers.removeViewAt(i);

		selectedMemberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	private void searchMember(String key) {
		// Before the first load finishes there is no adapter, and typing has no effect.
		if (adapter == null)
			return;
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		} else {
			List<MemberItem> results = new ArrayList<MemberItem>();
			for (MemberItem mi : allMemberItemList) {
				// Headers are left out, so the results form one flat list.
				if (!mi.isCategory() && mi.getEmployee().isMatched(key)) {
					results.add(mi);
				}
			}

			curMemberItemList.clear();
			curMemberItemList.addAll(results);
			adapter.notifyDataSetChanged();
		}

	}

	/** 针对添加接收人的情况，选中已经添加过的接收人 */
	private void initAllMembersStatusByAddedReceivers() {
		// For each added receiver, the first equal item is marked selected and added to the
		// selection.
		for (int i = 0; i < addedReceivers.size(); i++) {
			MemberItem addedReceiver = addedReceivers.get(i);
			for (int j = 0; j < allMemberItemList.size(); j++) {
				MemberItem memberItem = allMemberItemList.get(j);
				if (memberItem.equals(addedReceiver)) {
					memberItem.setSelected(true);
					curSelectedMemberItemList.add(memberItem);
					break;
				}
			}
		}
	}

	/**
	 * If forUpdate is true, it always fetches from the server and refreshes the cache before
	 * reading it. If false, it reads the cache and fetches only when the cache is empty. The
	 * returned list is null when served from cache, and onExecuteSucceeded does not read it.
	 */
	private void retrieveFollowedUsers(final boolean forUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(
				getSimpleLoadingView()) {

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				int uid = App.getCurrentUser().getId();

				List<OrgStructNode> ret = null;
				FollowedUserDao contactDao = FollowedUserDao.getInstance();

				if (forUpdate) {
					ret = FriendsBiz.retrieveFollowedUsers(uid, true);
					contactDao.updateFollowedUserCache(ret);
				}

				allEmps = contactDao.getEmployeeList();

				if (allEmps.size() == 0 && !forUpdate) {
					ret = FriendsBiz.retrieveFollowedUsers(uid, true);
					contactDao.updateFollowedUserCache(ret);
					allEmps = contactDao.getEmployeeList();
				}

				return ret;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				if (isChooseReceivers) {
					removeMyselfFromAllEmpList();
				}

				// Preselection runs only on a plain load, not on an update, which clears
				// selections below.
				if (isChooseReceivers && !isFirstChooseReceivers && !forUpdate) {
					initAllMembersStatusByAddedReceivers();
					setSelectedMembersView();
				}

				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());

				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);

				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList,
							ChooseFollowedUserListActivity.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The update rebuilt every MemberItem, so old selections and their chips would
				// refer to items no longer in the list.
				if (forUpdate) {
					clearSelectedMemberView();
					curSelectedMemberItemList.clear();
					addedReceivers.clear();
				}

				// Must follow the refill of curMemberItemList, since the letters are taken from
				// its headers.
				updatePyActionModule();
			}
		};

		updateContactsTask.execute();
	}

	/***************************** 字母导航条 ********************************/

	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);

		// Height 0 with weight 1 lets every letter take an equal share of the bar's height, which
		// matches pyItemHeight.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		pyActionBarHeight = (float) getWindowManager().getDefaultDisplay()
				.getHeight() - DensityUtil.dip2px(this, 158);

		llPyActionBar.setVisibility(View.VISIBLE);

		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Down shows the big letter overlay and the bar background. Move keeps tracking,
				// and up or any other action hides them. Returning true keeps the move events
				// coming.
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					updateView(event.getY());
					break;
				}
				case MotionEvent.ACTION_UP: {
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				default: {
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
				}

				}
				return true;
			}

		});
	}

	private void updatePyActionModule() {
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	private void updateCurExistPyList() {
		curExistYpList.clear();

		for (MemberItem mi : curMemberItemList) {
			if (mi.isCategory()) {
				curExistYpList.add(mi.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// With no categories, the float division gives Infinity. updateView then computes index 0
		// and finds no letter, so nothing scrolls.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();

		for (String pyName : curExistYpList) {
			TextView tvPy = new TextView(this);
			tvPy.setText(pyName);
			tvPy.setTextSize(12);
			// Alpha FF with a grey-blue color.
			tvPy.setTextColor(0xFF88919D);
			tvPy.setPadding(7, 0, 7, 0);
			tvPy.setGravity(Gravity.CENTER);

			llPyActionBar.addView(tvPy, pyItemLp);
		}
	}

	private void updateView(float y) {

		// Truncating picks the letter under y. With pyItemHeight 40 and y 70, 1.75 gives
		// index 1. Past the last letter, the shown letter stays unchanged.
		int curIndex = (int) (y / pyItemHeight);
		if (curIndex < 0)
			curIndex = 0;

		String selPy = "";
		if (curIndex < curExistYpList.size()) {
			selPy = curExistYpList.get(curIndex);
		}

		if (!selPy.equals("")) {
			tvPyName.setText(selPy);
		}

		// Category names come from map keys, so at most one header matches.
		int scrollToIndex = -1;

		for (int i = 0; i < curMemberItemList.size(); i++) {
			MemberItem item = curMemberItemList.get(i);
			if (item.isCategory() && item.getCategoryName().equals(selPy)) {
				scrollToIndex = i;
			}
		}

		if (scrollToIndex == -1) {
			return;
		}

		// Jumps the list so the chosen header is at the top.
		lvMemberList.setSelection(scrollToIndex);
	}

	@Override
	// 切换页面退出动画
	public void finish() {
		super.finish();
		// Sets the exit animation right after finishing.
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContactsTask != null) {
			// Cancels a pending load so its results are not applied after the activity is gone.
			updateContactsTask.cancel(true);
		}
	}

}
