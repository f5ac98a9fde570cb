/*
 * Lists the signed-in user's followed contacts under sorted category headers, lets the user pick
 * up to 100 of them, and acts on the picks according to the action code in the starting intent.
 * onCreate reads the action and its extras, then retrieveContacts loads employees from the
 * followed-user cache or the server. Its success callback strips the current user and existing
 * group members, builds the grouped item list and rebuilds the letter index bar. Taps in the list
 * or on a selected chip go through addSelectedMember and deleteSelectedMember, which keep the
 * selected list, the chip row and the adapter in step. The OK button then creates a letter group,
 * adds members to one, shares an app or weibo, or returns the picks to the caller; the
 * server-backed paths save the returned group and letter through the DAOs and post an EventBus
 * event before finishing.
 */
package com.talnetec.ixvaren.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.FollowedUserDao;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.MemberItemForChooseAdapter;
import com.talnetec.ixvaren.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.ShareCommentDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择成员的页
 */
public class ChooseMemberFromMyFollowActivity extends BaseHeaderActivity implements OnClickListener {
	/**
	 * 整个页面传过来一个action，
	 * 根据这个action来判断这个页再做哪件事
	 */
	private int action;

	/** 所有成员，未进行模糊查询 */
	private List<Employee> allEmps;
	/** 私信中已有的成员 */
	private ArrayList<Employee> plExistedEmps;

	private EditText edtSearch;  // 搜索框
	private LinearLayout llSelectedMembers; // 选中的成员列表容器
	/**
	 * Scrolled toward its right end after each addition so the newest chip comes into view.
	 */
	private HorizontalScrollView hsSelectedMembers;
	private ListView lvMemberList; // 成员列表框
	private MemberItemForChooseAdapter adapter;
	/** 存放着所有的转化成MemberItem的成员 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/** 当前所显示的值（在进行模糊查询过滤后，这个值会与allMemberItemList不同） */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();


	/**
	 * Height available to the letter bar: the display height less 158 dp, set once in
	 * initPyActionBar.
	 */
	private float pyActionBarHeight;
	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	/**
	 * Height of one letter strip, pyActionBarHeight divided by the letter count; updateView turns
	 * a touch y into a letter index with it.
	 */
	private float pyItemHeight;
	/** 当前操作的私信组 */
	private PLMessage plGroup;
	private Weibo weibo;
	private AppBaseModel appModel;
	/**
	 * Picks in the order they were made. Chip i in llSelectedMembers shows item i, and
	 * deleteSelectedMember relies on this to remove the matching view; addSelectedMember caps the
	 * size at 100.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
	private PLMsgDao plMsgDao = PLMsgDao.getInstance();
	private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

	/**
	 * Shared by every letter view: zero height with weight 1 splits the bar's height evenly among
	 * the letters.
	 */
	private LayoutParams pyItemLp;
	/**
	 * Category names of the headers currently in curMemberItemList, in list order; entry i is the
	 * i-th strip of the letter bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>();

	/**
	 * Kept as fields so onDestroy can cancel whichever of these tasks were started.
	 */
	private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;
	private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;
	private BizDataAsyncTask<PersonalLetterStruct> shareTask;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_member_from_my_follow);
		setHeaderRightTextRes(R.string.refresh);
		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		registerListeners();

		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		initPyActionBar();
		Intent intent = getIntent();
		// Defaults to -1 when no extra was given, which falls to the final else and throws.
		action = intent.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
		if (action == 58) {
			// Action 58 (adding members, see onClick) needs the group extra; its members are kept
			// in plExistedEmps so they can be left out of the list.
			plGroup = (PLMessage) intent.getSerializableExtra("pl_group");
			transPLMsgMembersToMemberItems(plGroup.getMemberList());
		} else if (action == 57) {
			// 创建私信组，无需额外数据
		} else if (action == 59) {
			// Action 59 shares whichever of these two is present; doShare checks appModel first.
			appModel = (AppBaseModel) intent.getSerializableExtra("key_app_base_model");
			weibo = (Weibo) intent.getSerializableExtra("weibo");
		} else if (action == 60) {
			// @成员，无需额外数据
		} else {
			throw new RuntimeException("you have not specified action when you start this activity!");
		}

		tvHeaderCenter.setText(R.string.my_followed);

		// Starts the first load from the cache; the listeners registered above only fire on user
		// input, after initPyActionBar has set up the bar they touch.
		init();
	}


	private void init() {
		retrieveContacts(false);
	}

	private void registerListeners() {
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A non-empty query hides the letter bar because the filtered list has no category
				// headers to jump to.
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}
				searchMember(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		lvMemberList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index curMemberItemList, the list the adapter shows, so they match in
				// both the full and the filtered view; taps on category headers do nothing.
				MemberItem item = curMemberItemList.get(position);
				if (item.isCategory()) {
					// 不执行任何动作
				} else {
					if (item.isSelected()) {
						deleteSelectedMember(item);
					} else {
						addSelectedMember(item);
					}
				}
			}
		});

	}


	@Override
	protected void onClickHeaderRight() {
		// Ignored while a task is using the loading view, so a refresh cannot overlap another
		// request.
		if (getSimpleLoadingView().isLoading()) {
			return;
		}

		retrieveContacts(true);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_ok) {
			// This empty check is what guarantees the id-string builders below always have at
			// least one id to trim.
			if (curSelectedMemberItemList.size() == 0) {
				App.Logger.t(this, R.string.please_choose_dialog_members);
			} else if (action == 57) {
				createPlMessage();
			} else if (action == 58) {
				addMemberToPlMessage();
			} else if (action == 59) {
				share();
			} else if (action == 60) {
				at();
			}
		}
	}

	/**
	 * Groups allEmps by category string in a HashMap, sorts the keys, and emits each key as a
	 * header item followed by its members. For example, employees in categories B, A, B give [A
	 * header, A emp, B header, B emp, B emp]. Afterwards each still-selected item replaces the
	 * item equal to it, so selection flags survive a refresh.
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> tmpMemberItemList = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		// 对用户进行分组
		for (Employee emp : allEmps) {
			String category = emp.getCategoryString();
			if (map.containsKey(category)) {
				map.get(category).add(new MemberItem(emp));
			} else {
				map.put(category, new ArrayList<MemberItem>());
				map.get(category).add(new MemberItem(emp));
			}
		}
		// HashMap keys come out in no set order; copying them into a list and sorting fixes the
		// header order.
		Object[] letters = map.keySet().toArray();
		ArrayList<String> letters2 = new ArrayList<String>();
		for (Object letter : letters) {
			letters2.add((String) letter);
		}
		Collections.sort(letters2);
		for (String letter : letters2) {
			// 首先加入这个分组
			tmpMemberItemList.add(new MemberItem(letter));
			// 然后将属于这个分组的员工加入到这个分组
			tmpMemberItemList.addAll(map.get(letter));
		}

		for (MemberItem selectedItem : curSelectedMemberItemList) {
			int index = tmpMemberItemList.indexOf(selectedItem);
			if (selectedItem.isSelected() && index > -1) {
				tmpMemberItemList.set(index, selectedItem);
			}
		}
		return tmpMemberItemList;
	}

	/**
	 * 从所有用户中去掉当前用户
	 */
	private void removeMyselfFromAllEmpList() {
		// Iterator.remove is used because removing through the list inside a for-each loop would
		// throw ConcurrentModificationException; ids are compared with ==.
		Iterator<Employee> it = allEmps.iterator();
		while (it.hasNext()) {
			if (it.next().getId() == App.getCurrentUser().getId()) {
				it.remove();
			}
		}
	}

	private void addSelectedMember(MemberItem item) {
		// At the limit of 100 picks only a toast is shown and nothing changes.
		if (curSelectedMemberItemList.size() >= 100) {
			App.Logger.t(this, R.string.choose_member_can_not_more_then_100);
		} else {
			// 1.改变数据
			item.setSelected(true);
			adapter.notifyDataSetChanged();
			curSelectedMemberItemList.add(item);
			// 2.改变UI
			// a.添加选中用户到llSelectedMember
			View v = View.inflate(this, R.layout.item_selected_member, null);
			ImageView ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) v.findViewById(R.id.tv_name);
			LoadImageUtil.loadImage(this, item.getEmployee().getUserface(),
					R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
			tvName.setText(item.getEmployee().getName());
			// 与用户建立联系
			v.setTag(item);
			// Inserted before the last child, which clearSelectedMemberView never removes, so the
			// chips stay in pick order ahead of it.
			llSelectedMembers.addView(v, llSelectedMembers.getChildCount() - 1);
			// The target lies past the row's current width plus 50 dp; the scroll view clamps it
			// to its maximum, which lands at the right end.
			int scrollTo = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
			hsSelectedMembers.smoothScrollTo(scrollTo, 0);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MemberItem mi = (MemberItem) v.getTag();
					// 从已选用户列表中删除已选用户
					deleteSelectedMember(mi);
				}
			});
		}
	}

	private void deleteSelectedMember(MemberItem mi) {
		// The index is read before removal because it is also the position of the matching chip
		// view.
		int index = curSelectedMemberItemList.indexOf(mi);
		// 1.改变数据
		curSelectedMemberItemList.remove(mi);
		// 2.改变UI
		// a.删除已选用户
		llSelectedMembers.removeViewAt(index);

		mi.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	protected void clearSelectedMemberView() {
		// Removes every chip but keeps the last child; with only that child left there is nothing
		// to clear.
		if (llSelectedMembers.getChildCount() == 1) {
			// 不用清理
			return;
		}
		// The loop runs childCount - 1 times, always removing index 0. For example, 4 children
		// give three removals, leaving the original last child.
		int i = 1;
		int num = llSelectedMembers.getChildCount();
		while (i < num) {
			llSelectedMembers.removeViewAt(0);
			i++;
		}
	}

	private void searchMember(String keyWords) {
		// Before the first load completes there is no adapter or data to filter.
		if (adapter == null) {
			return;
		}
		if (keyWords.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		} else {
			List<MemberItem> tmpMemberItemList = new ArrayList<MemberItem>();
			// Category headers are dropped, so a filtered view is a flat list of matching
			// employees.
			for (MemberItem item : allMemberItemList) {
				if (item.isCategory()) {
					// 不执行任何操作
				} else if (item.getEmployee().isMatched(keyWords)) {
					tmpMemberItemList.add(item);
				}
			}
			curMemberItemList.clear();
			curMemberItemList.addAll(tmpMemberItemList);
			adapter.notifyDataSetChanged();
		}
	}

	// 将私信中已有的成员转化为Employee类型
	private void transPLMsgMembersToMemberItems(ArrayList<User> plMembers) {
		// Only ids are copied; the later List.remove calls find these id-only objects in allEmps
		// through Employee.equals.
		plExistedEmps = new ArrayList<Employee>();
		for (User user : plMembers) {
			Employee emp = new Employee(user.getId());
			plExistedEmps.add(emp);
		}
	}

	private void removePLMsgMemberItemsFromAllMemberItems() {
		// note: 这个方法只能在removeMyselfFromAllEmpList之后，
		// 在genMemberItemList方法之前调用
		for (Employee plMember : plExistedEmps) {
			allEmps.remove(plMember);
		}
	}

	private void retrieveContacts(final boolean forUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(getSimpleLoadingView()) {
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				int orgId = App.getCurrentUser().getId();
				FollowedUserDao dao = FollowedUserDao.getInstance();
				List<OrgStructNode> followUsers = null;
				// With forUpdate set, the followed users are always fetched and the cache
				// rewritten before reading it back. Otherwise the cache is read and the server is
				// asked only when the cache is empty.
				if (forUpdate) {
					followUsers = FriendsBiz.retrieveFollowedUsers(orgId, true);
					dao.updateFollowedUserCache(followUsers);
					allEmps = dao.getEmployeeList();
				} else {
					allEmps = dao.getEmployeeList();
					if (allEmps.size() == 0) {
						followUsers = FriendsBiz.retrieveFollowedUsers(orgId, true);
						dao.updateFollowedUserCache(followUsers);
						allEmps = dao.getEmployeeList();
					}
				}
				// Null when the cache was used; the success callback ignores the result and works
				// from allEmps.
				return followUsers;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// Order matters: the current user and existing members are removed from allEmps
				// before genMemberItemList builds items from it.
				removeMyselfFromAllEmpList();
				if (plExistedEmps != null) {
					removePLMsgMemberItemsFromAllMemberItems();
				}
				// Both lists are refilled with clear and addAll rather than replaced, keeping the
				// instance that was passed to the adapter.
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// The adapter is created only on the first successful load; later refreshes just
				// notify it.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(
							curMemberItemList, ChooseMemberFromMyFollowActivity.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Rebuilds the letter bar from the headers of the new list.
				updatePyActionModule();
			}


			@Override
			protected void onExecuteException(ZYException e) {
				super.onExecuteException(e);
				// On an error or failure the data is unchanged; the adapter is only notified.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure f) {
				super.onExecuteFailure(f);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};

		updateContactsTask.execute();
	}



	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		pyItemLp = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;
		pyActionBarHeight = getWindowManager().getDefaultDisplay().getHeight()
				- DensityUtil.dip2px(this, 158);
		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This local action shadows the activity's action field; here it is the touch
				// event type.
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Down shows the floating letter and the bar background, and move only
						// jumps. Up and any other event, such as cancel, hide them. Returning true
						// keeps the whole gesture for this listener.
						updateView(event.getY());
						tvPyName.setVisibility(View.VISIBLE);
						llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
						break;
					case MotionEvent.ACTION_MOVE:
						updateView(event.getY());
						break;
					case MotionEvent.ACTION_UP:
						tvPyName.setVisibility(View.GONE);
						llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
						break;
					default:
						tvPyName.setVisibility(View.GONE);
						llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
						break;
				}
				return true;
			}
		});
	}


	/**
	 * 更新一下几个方面：
	 * 1.通讯录右边标尺：更新是对应的在curExistYpList中的标志字母
	 * 2.根据当前的标尺，更新每一个标志的占的高度
	 */
	private void updatePyActionModule() {
		// The letters are updated first because both the bar views and the strip height are
		// derived from curExistYpList.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	// 从当前的列表中，更新当前存在的分组字母列表
	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	// 更新每一个item占的大小
	private void updatepyItemHeight() {
		// For example, an 800 px bar with 20 letters gives 40 px per strip.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	// 更新通讯录一侧的标尺（因为这个标尺可能会会发生变化：去标尺，加标尺）
	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tvPy = new TextView(this);
			tvPy.setText(py);
			tvPy.setTextSize(12);
			tvPy.setTextColor(0xff88919d);
			tvPy.setPadding(7, 0, 7, 0);
			tvPy.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tvPy, pyItemLp);
		}
	}

	private void updateView(float curY) {
		// The cast truncates to the index of the strip holding y. With pyItemHeight 40, y 55 gives
		// 1.375 and y 65 gives 1.625, both index 1. A y past the last letter leaves the
		// name empty and the list unmoved.
		int curPy = (int) (curY / pyItemHeight);
		if (curPy < 0) {
			curPy = 0;
		}
		String curPyName = "";
		if (curPy < curExistYpList.size()) {
			curPyName = curExistYpList.get(curPy);
		}
		// 更新整个通讯录右上角显示的悬浮字母
		if (!curPyName.equals("")) {
			tvPyName.setText(curPyName);
		}

		// 在更新通讯录列表的显示
		int selectedIndex = -1;
		// The loop does not break, so the last header with that name wins; headers come from
		// distinct map keys, so the full list has at most one per name.
		for (int i = 0; i < curMemberItemList.size(); i++) {
			MemberItem item = curMemberItemList.get(i);
			// 注意：这个列表中存在许多的category项，我们只调用有category属性的项
			if (item.isCategory()
					&& item.getCategoryName().equals(curPyName)) {
				selectedIndex = i;
			}
		}
		if (selectedIndex == -1) {
			return;
		}
		// Jumps the list to the chosen header.
		lvMemberList.setSelection(selectedIndex);
	}


	private void createPlMessage() {
		int cacheId = StringUtil.genMinusUniqueId();
		final PLMessage plGroup = new PLMessage(cacheId);
		plGroup.setGroupCacheId(cacheId);
		final ArrayList<User> selectedUserList = genSelectedUserList();
		plGroup.setMemberList(selectedUserList);
		plGroup.setOrgId(App.getCurrentUser().getDefaultOrg().getId());
		plGroup.setOrgName(App.getCurrentUser().getDefaultOrg().getShortName());

		// More than one pick makes a type 2 group that is created on the server first. A single
		// pick makes a type 1 group that is opened locally without any request.
		if (selectedUserList.size() > 1) {
			plGroup.setType(2);
			createPlMessageTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
				@Override
				protected PersonalLetterStruct doExecute() throws ZYException,
						BizFailure {
					// 将选中的用户id拼合成逗号分隔的字符串
					final String forWhoList = genSelectedUidsStringForCreatePLGroup();
					PersonalLetterStruct struct = PersonalLetterBiz.createForPush(forWhoList,
							App.getCurrentUser().getDefaultOrg().getId(), "", "[]", "[]", null);

					PLMessage plMessage = struct.getPLMessage();
					PersonalLetter personalLetter = struct.getPersonalLetter();
					plMessage.setLastMessage(personalLetter);

					// The letter and the group are saved in the background step, before the UI
					// learns of them through the event posted on success.
					plMsgDao.insertOrUpdatePersonlLetter(personalLetter);
					plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plMessage);
					return struct;
				}

				@Override
				protected void onExecuteSucceeded(PersonalLetterStruct result) {
					// Stored on the activity so that the intent carries the server's group rather
					// than the local one built above.
					ChooseMemberFromMyFollowActivity.this.plGroup = result.getPLMessage();
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
							result.getPLMessage(), result.getPersonalLetter()));

					Intent intent = new Intent(ChooseMemberFromMyFollowActivity.this,
							PersonalLetterListActivity.class);
					intent.putExtra("pl_group", ChooseMemberFromMyFollowActivity.this.plGroup);
					ActivityUtil.startActivity(ChooseMemberFromMyFollowActivity.this, intent);
					finish();
				}
			};
			createPlMessageTask.execute();
		} else {
			plGroup.setType(1);
			Intent intent = new Intent(this, PersonalLetterListActivity.class);
			intent.putExtra("pl_group", plGroup);
			ActivityUtil.startActivity(this, intent);
			finish();
		}
	}

	// 这个产生的是在adpter中用到的列表
	protected void genMemberItemListWithSelectedItems() {
		// Moves each selected item whose employee is still in allEmps to the end of
		// allMemberItemList; both lookups rely on equals.
		for (final MemberItem item : curSelectedMemberItemList) {
			if (allEmps.contains(item.getEmployee())) {
				allMemberItemList.remove(item);
				allMemberItemList.add(item);
			}
		}
	}

	private String genSelectedUidsStringForCreatePLGroup() {
		String selectedUids = "";
		for (final MemberItem item : curSelectedMemberItemList) {
			selectedUids += item.getEmployee().getId() + ",";
		}
		// Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7".
		selectedUids = selectedUids.substring(0, selectedUids.length() - 1);
		return selectedUids;
	}

	private void share() {
		// Sharing waits for the comment dialog; doShare runs only from its OK callback.
		ShareCommentDialog dialog = new ShareCommentDialog() {
			@Override
			public void onOK(String comment) {
				doShare(comment);
			}
		};
		dialog.show(this, R.string.share_to_personal_letter);
	}

	private void at() {
		final Intent intent = new Intent();
		// The picks go back to the caller under "members" with result code 33; nothing is sent to
		// the server.
		intent.putExtra("members", curSelectedMemberItemList);
		setResult(33, intent);
		finish();
	}

	private void doShare(final String shareComment) {
		shareTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
			@Override
			protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
				PersonalLetterStruct result = null;
				// appModel takes precedence when both are set.
				if (appModel != null) {
					result = PersonalLetterBiz.shareApp(buildShareUids(), shareComment, appModel);
				} else if (weibo != null) {
					result = PersonalLetterBiz.shareWeibo(buildShareUids(), shareComment, weibo);
				}
				PLMessage plMessage = result.getPLMessage();
				PersonalLetter personalLetter = result.getPersonalLetter();
				plMessage.setLastMessage(personalLetter);
				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plMessage);
				plMsgDao.insertOrUpdatePersonlLetter(personalLetter);
				return result;
			}

			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
						result.getPLMessage(), result.getPersonalLetter()));
				App.Logger.t(ChooseMemberFromMyFollowActivity.this, R.string.share_succeed);
				finish();
			}
		};
		shareTask.execute();
	}

	private String buildShareUids() {
		// Starts with a comma and trims one character from each end: ids 3 and 7 give ",3,7," and
		// then "3,7".
		String forWhoList = ",";
		for (final MemberItem item : curSelectedMemberItemList) {
			forWhoList += String.valueOf(item.getEmployee().getId()) + ",";
		}
		return forWhoList.substring(1, forWhoList.length() - 1);
	}

	private void addMemberToPlMessage() {
		// Captured before the task because doExecute replaces plGroup with the server's group;
		// onExecuteSucceeded branches on the type the group had when OK was pressed.
		final int rawType = plGroup.getType();

		addMemberTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
			@Override
			protected PersonalLetterStruct doExecute() throws ZYException,
					BizFailure {
				PersonalLetterStruct struct = null;
				final String forWhoList = genSelectedUidsForAddMemberToPLGroup(rawType);
				// A negative group id takes the create path with the full id list instead of
				// adding to an existing group.
				if (plGroup.getGroupId() < 0) {
					struct = PersonalLetterBiz.createForPush(forWhoList,
							plGroup.getOrgId(), "", "[]", "[]", null);
				} else {
					struct = PersonalLetterBiz.addMembersForPush(
							rawType, plGroup.getOrgId(),
							plGroup.getGroupId(), forWhoList);
				}
				PersonalLetter personalLetter = struct.getPersonalLetter();
				plGroup = struct.getPLMessage();
				plGroup.setLastMessage(personalLetter);
				plMsgDao.insertOrUpdatePersonlLetter(personalLetter);
				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
				return struct;
			}

			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				// For a type 1 group a CloseAboutPersonalLetterActivityEvent is posted and the
				// list activity is reopened with CLEAR_TOP on the returned group. A type 2 group
				// only posts the change with PL_GROUP_CHANGE_MEMBER.
				if (rawType == 1) {
					EventBus.getDefault().post(new CloseAboutPersonalLetterActivityEvent());
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
							result.getPLMessage(), result.getPersonalLetter()));

					Intent intent = new Intent(ChooseMemberFromMyFollowActivity.this,
							PersonalLetterListActivity.class);
					intent.putExtra("pl_group", plGroup);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (rawType == 2) {
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
							result.getPLMessage(), result.getPersonalLetter()
					).setExtraAction(ExtraAction.PL_GROUP_CHANGE_MEMBER));
				}
				finish();
			}
		};
		addMemberTask.execute();
	}

	private ArrayList<User> genSelectedUserList() {
		ArrayList<User> selectedUserList = new ArrayList<User>();
		for (final MemberItem item : curSelectedMemberItemList) {
			Employee emp = item.getEmployee();
			// Only the id, name and avatar are carried into each User.
			selectedUserList.add(new User(emp.getId(),
					emp.getName(), emp.getUserface()));
		}
		return selectedUserList;
	}

	private String genSelectedUidsForAddMemberToPLGroup(final int rawType) {
		String selectedUids = "";
		for (final MemberItem item : curSelectedMemberItemList) {
			selectedUids += item.getEmployee().getId() + ",";
		}
		// For a type 1 group the existing members are appended too, so the request names everyone:
		// pick 3 with existing member 5 gives "3,5".
		if (rawType == 1) {
			for (Employee plExistEmp : plExistedEmps) {
				selectedUids += plExistEmp.getId() + ",";
			}
		}
		selectedUids = selectedUids.substring(0, selectedUids.length() - 1);
		return selectedUids;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every background task this screen started.
		if (createPlMessageTask != null) {
			createPlMessageTask.cancel(true);
		}
		if (addMemberTask != null) {
			addMemberTask.cancel(true);
		}
		if (shareTask != null) {
			shareTask.cancel(true);
		}
		if (updateContactsTask != null) {
			updateContactsTask.cancel(true);
		}
	}


}
