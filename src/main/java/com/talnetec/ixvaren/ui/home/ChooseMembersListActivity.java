/*
 * Shows the current organisation's contacts, minus the signed-in user, as a list grouped under
 * sorted category headers, and lets the user toggle members into a horizontal strip of chosen
 * avatars that is returned on confirm. retrieveContacts loads employees in the background from the
 * local cache or the network. On the UI thread it then rebuilds allMemberItemList, copies it into
 * curMemberItemList (the list the adapter shows) and rebuilds the side letter bar. Search and the
 * letter bar both read curMemberItemList. Selection state lives in three places that must stay in
 * step: each MemberItem's selected flag, curSelectedMemberItemList, and the avatar views in
 * llSelectedMembers.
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
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.ContactDao;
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

public class ChooseMembersListActivity extends BaseHeaderActivity {
	/**
	 * Members chosen earlier whose selected state is restored after a cache load; cleared after a
	 * forced refresh.
	 */
	private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();
	
	// 获取数据后，所有的成员
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * The list the adapter displays and that click positions and letter-bar lookups index into. It
	 * is refilled in place, never replaced, so an existing adapter only needs notifying. It holds
	 * either the full headed list or header-less search hits.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	// 当前所有选定的成员
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
	
	// 搜索框
	private EditText edtSearch;
	// 选定成员的横向滚动视图
	private HorizontalScrollView hsSelectedMembers;
	/**
	 * Holds one avatar view per selected member, in the same order as curSelectedMemberItemList,
	 * followed by one trailing child that is never removed; new avatars are inserted just before
	 * it.
	 */
	private LinearLayout llSelectedMembers;
	/**
	 * Shared by every letter view: zero height with weight 1 makes the letters split the bar
	 * height evenly, which is what pyItemHeight assumes when mapping a touch to a letter.
	 */
	private LinearLayout.LayoutParams pyItemLp;
	// 显示成员的列表
	private ListView lvMemberList;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	
	// 所有的员工数据
	private List<Employee> allEmps;
	// 员工列表迭配器
	private MemberItemForChooseAdapter adapter;

	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	/**
	 * Header names in the order they appear in curMemberItemList; a letter's index here is its
	 * slot in the side bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>(); // 当前存在的拼音
	/**
	 * Bar height divided by the letter count, e.g. 800 px over 20 letters gives 40 px per slot.
	 */
	private float pyItemHeight;
	private float pyActionBarHeight;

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
        
        // 添加搜索框的输入变化监听
        edtSearch.addTextChangedListener(new TextWatcher() {
			// A non-empty key hides the letter bar because search results carry no headers to jump
			// to.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}
				searchMember(s.toString().trim());
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
        
        // 为列表添加项目点击事件，以更改成员的选定状态
        lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positin, long id) {
				// The position indexes curMemberItemList because that is what the adapter shows;
				// header rows are ignored so only employees toggle.
				MemberItem memberItem = curMemberItemList.get(positin);
				if (!(memberItem.isCategory())) {
					if (memberItem.isSelected()) {
						deleteSelectedMember(memberItem);
					} else {
						addSelectedMember(memberItem);
					}
				}
			}
		});
        
        // 完成选择
        ((Button)findViewById(R.id.btn_ok)).setOnClickListener(this);
        
        // Sets up llPyActionBar, which the text watcher above and the load callback both use.
        initPyActionBar();
        
        retrieveContacts(false);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_ok:
			Intent intent = new Intent();
			intent.putExtra("members", curSelectedMemberItemList);
			// The caller reads result code 33 and the selected items under members, in selection
			// order.
			setResult(33, intent); 
			finish();
			break;
		}
	}

	@Override
	protected void onClickHeaderRight() {
		// Ignores the refresh while a load is showing, so only one load at a time works on the
		// shared lists.
		if (getSimpleLoadingView().isLoading()) {
			return;
		}
		// 重新获取通讯录后需要重置选择项
		retrieveContacts(true);
	}
	
	/**
	 * 获取经过分类的所有成员，以列表的形式返回
	 * @return
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItemList = new ArrayList<MemberItem>();
		// Groups by each employee's category string, then emits the sorted keys, each followed by
		// its members in allEmps order. Example: Bo(B), Ann(A), Ben(B) give [A, Ann, B, Bo, Ben].
		Map<String, List<MemberItem>> categoryAndMemberMap = new HashMap<String, List<MemberItem>>();
		
		// 先将所有成员按拼音的第一个字母分类，并添加到一个映射类型的数据中
		for (Employee emp : allEmps) {
			String categoryStr = emp.getCategoryString();
			if (categoryAndMemberMap.containsKey(categoryStr)) {
				categoryAndMemberMap.get(categoryStr).add(new MemberItem(emp));
			} else {
				categoryAndMemberMap.put(categoryStr, new ArrayList<MemberItem>());
				categoryAndMemberMap.get(categoryStr).add(new MemberItem(emp));
			}
		}
		
		// 将映射类型的数据按以字母类别为主的形式放置到一个列表中，方便列表列方式的展示
		Object[] categoryStrArray = categoryAndMemberMap.keySet().toArray();
		ArrayList<String> categoryStrList = new ArrayList<String>();
		for (Object obj : categoryStrArray) {
			categoryStrList.add((String)obj);
		}
		// Natural String order, so keys sort by character code.
		Collections.sort(categoryStrList);
		for (String categoryStr : categoryStrList) {
			memberItemList.add(new MemberItem(categoryStr));
			memberItemList.addAll(categoryAndMemberMap.get(categoryStr));
		}
		
		return memberItemList;
	}
	
	/**
	 * 获取成员列表后需要将当前用户的对象从列表中删除
	 */
	private void removeMyselfFromAllEmpList() {
		Iterator<Employee> iter = allEmps.iterator();
		while (iter.hasNext()) {
			Employee e = iter.next();
			// Drops the signed-in user so they are not offered as a choice.
			if (e.getId() == App.getCurrentUser().getId()) {
				iter.remove();
			}
		}
	}
	
	/**
	 * 设置当前所有的选定者到接口上
	 */
	private void setSelectedMembersView() {
		// Builds avatar views for every member already in the selection list; unlike
		// addSelectedMember, a tap here removes the view by reference rather than by index.
		for (MemberItem memberItem : curSelectedMemberItemList) {
			View selectedMemberView = View.inflate(this, R.layout.item_selected_member, null);
			ImageView ivAvatar = (ImageView) selectedMemberView.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) selectedMemberView.findViewById(R.id.tv_name);
			LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(), 
					R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
			tvName.setText(memberItem.getEmployee().getName());
			selectedMemberView.setTag(memberItem);
			
			selectedMemberView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MemberItem memberItem = (MemberItem) v.getTag();
					llSelectedMembers.removeView(v);
					memberItem.setSelected(false);
					curSelectedMemberItemList.remove(memberItem);
					adapter.notifyDataSetChanged();
				}
			});
			llSelectedMembers.addView(selectedMemberView, llSelectedMembers.getChildCount() - 1);
		}
		// The scroll target grows by 50 dp per chosen member so the strip moves toward the newest
		// avatar.
		int distance = llSelectedMembers.getWidth() 
		+ + DensityUtil.dip2px(this, 50) * curSelectedMemberItemList.size();
		hsSelectedMembers.smoothScrollTo(distance, 0);
	}
	
	/**
	 * Flags the item, appends it to the selection and inserts its avatar just before the trailing
	 * child, keeping avatar index equal to list index, which deleteSelectedMember relies on.
	 */
	private void addSelectedMember(MemberItem memberItem) {
		// 设置选定状态
		memberItem.setSelected(true);
		adapter.notifyDataSetChanged();
		// 添加到选定者的列表中
		curSelectedMemberItemList.add(memberItem);
		// 添加选定者的视图
		View selectedMemberView = View.inflate(this, R.layout.item_selected_member, null);
		ImageView ivAvatar = (ImageView) selectedMemberView.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) selectedMemberView.findViewById(R.id.tv_name);
		LoadImageUtil.loadImage(this, memberItem.getEmployee().getUserface(), 
				R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
		tvName.setText(memberItem.getEmployee().getName());
		selectedMemberView.setTag(memberItem);
		llSelectedMembers.addView(selectedMemberView, llSelectedMembers.getChildCount() - 1);
		// 滚动成员的列表框
		int distance = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
		hsSelectedMembers.smoothScrollTo(distance, 0);
		selectedMemberView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MemberItem memberItem = (MemberItem) v.getTag();
				deleteSelectedMember(memberItem);
			}
		});
	}
	
	/**
	 * 清除所有当前添加过的选定者
	 */
	private void clearSelectedMemberView() {
		// Only the trailing child is left, so no avatars are on screen.
		if (llSelectedMembers.getChildCount() == 1) {
			return;
		}
		// 除最后一个视图外，其它所有的都要删除
		int childCount = llSelectedMembers.getChildCount();
		// Removes childCount - 1 views, always at index 0, so the trailing child survives; with 4
		// children it removes 3.
		for (int i = 1; i < childCount; i++) {
			llSelectedMembers.removeViewAt(0);
		}
	}
	
	private void deleteSelectedMember(MemberItem memberItem) {
		// The index must be read before removal; it is also the avatar's position in
		// llSelectedMembers because both are kept in selection order.
		int index = curSelectedMemberItemList.indexOf(memberItem);
		curSelectedMemberItemList.remove(memberItem);
		llSelectedMembers.removeViewAt(index);
		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据关键字搜索成员
	 * @param key
	 */
	private void searchMember(String key) {
		if (adapter == null) {
			return;
		}
		// An empty key restores the full headed list.
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
			return;
		}
		
		List<MemberItem> reasultMemberList = new ArrayList<MemberItem>();
		// Filters the full list, not the current one, so each keystroke starts from scratch;
		// headers are skipped, giving a flat result list.
		for (MemberItem member : allMemberItemList) {
			if (! member.isCategory()) {
				if (member.getEmployee().isMatched(key)) {
					reasultMemberList.add(member);
				}
			}
		}
		curMemberItemList.clear();
		curMemberItemList.addAll(reasultMemberList);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化所有成员，根据选择的成员的名单
	 */
	private void initAllMembersStatusByAddedReceivers() {
		// Matches each receiver by MemberItem.equals against the items currently in
		// allMemberItemList and stops at its first match; the match is both flagged and added to
		// the selection list.
		for (int i = 0; i < addedReceivers.size(); i++) {
			MemberItem memberItemReviver = addedReceivers.get(i);
			for (int j = 0; j < allMemberItemList.size(); j++) {
				MemberItem memberItem = allMemberItemList.get(j);
				if (memberItem.equals(memberItemReviver)) {
					memberItem.setSelected(true);
					curSelectedMemberItemList.add(memberItem);
					break;
				}
			}
		}
	}
	
	/**
	 * 获取最新的通信录
	 */
	private void retrieveContacts(final boolean forUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(
				getSimpleLoadingView()) {
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				// Runs off the UI thread; it only reads or rewrites the cache and assigns allEmps,
				// leaving view work to onExecuteSucceeded.
				int uid = App.getCurrentUser().getId();
				int orgId = App.getCurrentUser().getDefaultOrgId();
				ContactDao dao = ContactDao.getInstance();
				List<OrgStructNode> nodes = null;
				// A forced update always fetches and rewrites the cache before reading it back.
				if (forUpdate) {
					nodes = WeiboBiz.retrieveContacts(orgId);
					dao.updateContactsCache(nodes, uid, orgId);
				}
				allEmps = dao.getEmployeeList(uid, orgId);
				// 如果缓存里没有数据（allEmps为空），且请求不是强制要刷新时，再向接口请求一次
				if (allEmps.size() == 0 && !forUpdate) {
					nodes = WeiboBiz.retrieveContacts(orgId);
					dao.updateContactsCache(nodes, uid, orgId);
					allEmps = dao.getEmployeeList(uid, orgId);
				}
				// Null when the cache already had employees; onExecuteSucceeded does not use the
				// result.
				return nodes;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				removeMyselfFromAllEmpList();
				if (!forUpdate) {
					// 获取数据后要初始化所有成员的状态，因为有可能获取前已经在这个
					// 会话中有选定的成员，这些成员在后面获取数据后要保留他们的状态
					initAllMembersStatusByAddedReceivers();
					setSelectedMembersView();
				}
				// Rebuilt after the current user is removed from allEmps; the displayed list is
				// then refilled in place so an existing adapter only needs notifying.
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList, ChooseMembersListActivity.this);
					lvMemberList.setAdapter(adapter);
				} else  {
					adapter.notifyDataSetChanged();
				}
				// 如果是更新通信录，需要将上次选择的去掉
				if (forUpdate) {
					// After a refresh the list items are new objects, so old selections are
					// dropped from the strip, the selection list and the receivers.
					clearSelectedMemberView();
					curSelectedMemberItemList.clear();
					addedReceivers.clear();
				}
				// 更新侧边的拼音快速定位栏
				updatePyActionModule();
			}
		};
		updateContactsTask.execute();
	}
	
	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;
		pyActionBarHeight = getWindowManager().getDefaultDisplay().getHeight() 
							- DensityUtil.dip2px(this, 158); // 屏幕高 - 标题栏 - 按钮栏
		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// Down shows the large letter overlay and bar background, move follows the finger,
				// and any other action, such as up or cancel, hides them.
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
				}
				// Consuming every event keeps move events coming to this bar.
				return true;
			}
		});
	}
	
	private void updatePyActionModule() {
		// Order matters: the letter views and the slot height are both derived from the freshly
		// collected letters.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}
	
	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem memberItem : curMemberItemList) {
			if (memberItem.isCategory()) {
				curExistYpList.add(memberItem.getCategoryName());
			}
		}
	}
	
	private void updatepyItemHeight() {
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}
	
	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String curExistPy : curExistYpList) {
			TextView tvPy = new TextView(this);
			tvPy.setText(curExistPy);
			tvPy.setTextSize(12);
			tvPy.setTextColor(0xFF88919D);
			tvPy.setPadding(7, 0, 7, 0);
			tvPy.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tvPy, pyItemLp);
		}
	}
	
	private void updateView(float fy) {
		// Truncation maps each letter's whole slot to its index. With an item height of 40, y=50
		// gives 1.25 and y=60 gives 1.5, both index 1. A y past the last letter leaves the overlay
		// text unchanged.
		int indext = (int)(fy / pyItemHeight);
		if (indext < 0) {
			indext = 0;
		}
		
		String curPyName = "";
		if (indext < curExistYpList.size()) {
			curPyName = curExistYpList.get(indext);
		}
		
		if (! curPyName.equals("")) {
			tvPyName.setText(curPyName);
		}
		
		int curSelectedIndex = -1;
		// Finds the header row for the touched letter in the displayed list; if none is found the
		// list is not scrolled.
		for (int i = 0; i < curMemberItemList.size(); i++) {
			MemberItem memberItem = curMemberItemList.get(i);
			if (memberItem.isCategory() && memberItem.getCategoryName().equals(curPyName)) {
				curSelectedIndex = i;
			}
		}
		
		if (curSelectedIndex == -1) {
			return;
		}
		
		// Puts the header row at the top of the list.
		lvMemberList.setSelection(curSelectedIndex);
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the OK button, plays the slide-down exit.
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContactsTask != null) {
			// Cancels a contacts load still in flight when the screen is destroyed.
			updateContactsTask.cancel(true);
		}
	}
}
