/*
 * Shows the colleagues of the Organization passed as the "organization" extra, grouped under
 * sorted category headers, with a search box and a side index bar for jumping to a category.
 * retrieveContacts loads employees from ContactDao's cache, refreshing it from the server when the
 * cache is empty or the header button is pressed. On success the employees pass through
 * removeMyselfFromAllEmpList and genMemberItemList into allMemberItemList, which is copied into
 * curMemberItemList, the list the adapter shows. Search refills curMemberItemList in place with
 * matching members only. Admins of the organization can long-press a member to delete them or
 * toggle admin rights; both run as background tasks and update the local state only on success.
 */
package com.talnetec.ixvaren.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.ContactDao;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.MemberItemForChooseAdapter;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyColleagueActivity extends BaseHeaderActivity {
	private LinearLayout llPyActionBar;
	private ListView lvMemberList;
	private EditText edtSearch;
	/**
	 * The full header-and-member list built on each load; search filters from it and an empty
	 * query restores it.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * The adapter holds this list by reference, so it is only cleared, refilled and notified,
	 * never replaced.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();	
	private MemberItemForChooseAdapter adapter;
	
	/**
	 * Category names in display order, one per header in curMemberItemList; these are the index
	 * bar entries and the lookup table for touches on the bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	private TextView tvPyName;
	private LinearLayout.LayoutParams pyItemLp;
	private float pyActionBarHeight;
	/**
	 * Share of the bar height given to each index entry; updatepyItemHeight sets it from
	 * pyActionBarHeight and the entry count.
	 */
	private float pyItemHeight;
	
	/**
	 * Kept so onDestroy can cancel a load still running.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	/**
	 * Assigned inside the background doExecute and read on the UI thread in the success callbacks.
	 */
	private List<Employee> allEmps;
	private Organization curOrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_colleague);
		setHeaderRightTextRes(R.string.update);
						
		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Search results carry no category headers, so the index bar is hidden while the
				// query is not blank.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes curMemberItemList because that is the list the adapter
				// shows, including while filtered.
				MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					CommonOperation.showUserInfo(MyColleagueActivity.this, item.getEmployee().getId());
				}
			}
		});
		
		lvMemberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MemberItem item = curMemberItemList.get(position);
				
				// Acts only on member rows and only when the current user's id is in curOrg's
				// admin list; returning false leaves other long presses unconsumed.
				if(!item.isCategory() && curOrg.getAdminIdList().contains(App.getCurrentUser().getId())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyColleagueActivity.this);

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// One listener serves both item arrays, so in each array index 0
							// deletes after confirmation and index 1 toggles admin rights.
							switch (which) {
							case 0:
								new PromptOkCancel(MyColleagueActivity.this) {
					                @Override
					                protected void onOk() {
					                    deleteMember(item);
					                }
					            }.show(R.string.confirm_delete_this_weibo);
								break;
							case 1:
								setOrCancelAdmin(item);
								break;
							}			
						}
					};

					// The menu text depends on whether the pressed member is already an admin.
					if (curOrg.getAdminIdList().contains(item.getEmployee().getId())) {
						builder.setItems(
								R.array.org_member_operation_is_admin,
								listener);
					} else {
						builder.setItems(
								R.array.org_member_operation_not_admin,
								listener);
					}

					AlertDialog dialog = builder.create();
					
					dialog.show();
					return true;
				}
				return false;
			}
		});

		initPyActionBar();
		
		// curOrg must be set before init, because retrieveContacts reads its id.
		curOrg = (Organization) getIntent().getSerializableExtra("organization");
		tvHeaderCenter.setText(curOrg.getName());
		init();
	}

	private void setOrCancelAdmin(final MemberItem item) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {				
				Employee emp = item.getEmployee();
				int targetId = emp.getId();
				// admins are demoted to level 0, others promoted to level 1
				OrganizationBiz.updateMemberAdminLevel
				(curOrg.getId(), emp.getDeptId(), targetId, 
						(curOrg.getAdminIdList().contains(targetId)) ? 0 : 1);
				return null;
			}
			
			protected void onExecuteSucceeded(Void result) {
				int targetId = item.getEmployee().getId();
				// Mirrors the server change in curOrg's admin list; the boxed Integer makes remove
				// drop the value rather than the element at that index.
				if(curOrg.getAdminIdList().contains(targetId)) {
					curOrg.getAdminIdList().remove(new Integer(targetId));
				} else {
					curOrg.getAdminIdList().add(targetId);
				}
			};
		}.execute();
	}
	
	private void deleteMember(final MemberItem item) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The member is removed on the server first and then from the local contact cache,
				// both off the UI thread.
				OrganizationBiz.deleteMember(curOrg.getId(), item.getEmployee().getId());
				ContactDao.getInstance().deleteOneEmp(item.getEmployee().getId(),
						curOrg.getId());
				return null;
			}
			
			protected void onExecuteSucceeded(Void result) {
				// The member is dropped from the shown list, the full list and allEmps, so a later
				// search or an empty query will not bring them back.
				curMemberItemList.remove(item);
				allMemberItemList.remove(item);
				allEmps.remove(item.getEmployee());
				adapter.notifyDataSetChanged();				
				updatePyActionModule();
			};
		}.execute();
	}
	
	private void init() {
		retrieveContacts(false);		
	}

	@Override
    protected void onClickHeaderRight() {
        // 防止重复点击
        if (getSimpleLoadingView().isLoading()) return;

        // Passing true forces a server fetch even when the cache already holds employees.
        retrieveContacts(true);
    }
	
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click the base class handles also hides the search keyboard.
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }
    
	/**
	 * Groups allEmps by category string, sorts the category names in natural String order, then
	 * emits each header followed by its members in allEmps order. Example: employees in categories
	 * B, A, B give [A header, A member, B header, B member, B member].
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItemList = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> categoryMap = new HashMap<String, List<MemberItem>>();

		for (Employee emp : allEmps) {
			String category = emp.getCategoryString();
			// Both branches append; the first one also creates the category's list.
			if (!categoryMap.containsKey(category)) {
				categoryMap.put(category, new ArrayList<MemberItem>());
				categoryMap.get(category).add(new MemberItem(emp));
			} else {
				categoryMap.get(category).add(new MemberItem(emp));
			}
		}

		Object[] keyObjectArray = categoryMap.keySet().toArray();
		ArrayList<String> keyStringList = new ArrayList<String>();
		
		for (Object arrayItem : keyObjectArray) {
			keyStringList.add((String) arrayItem);
		}
		
		Collections.sort(keyStringList);
		
		for (String keyItem : keyStringList) {
			memberItemList.add(new MemberItem(keyItem));
			memberItemList.addAll(categoryMap.get(keyItem));
		}

		return memberItemList;
	}
	
	private void removeMyselfFromAllEmpList() {
		// The iterator's remove avoids a ConcurrentModificationException, and it drops every entry
		// with the current user's id.
		for(Iterator<Employee> it = allEmps.iterator(); it.hasNext(); ) {
			Employee emp = it.next();
			if(emp.getId() == App.getCurrentUser().getId()) {
				it.remove();
			}
		}
	}
	
	private void searchMember(String keys) {
		// Text typed before the first successful load is ignored, since the lists are still empty.
		if (adapter == null) return;
		if (keys.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
			return;
		}
		
		List<MemberItem> searchedItemList = new ArrayList<MemberItem>();

		// Only member items are tested, so headers never appear in search results.
		for (MemberItem memberItem : allMemberItemList) {
			if (!memberItem.isCategory()
					&& memberItem.getEmployee().isMatched(keys)) {
				searchedItemList.add(memberItem);
			}
		}

		curMemberItemList.clear();
		curMemberItemList.addAll(searchedItemList);
		adapter.notifyDataSetChanged();
	}

	private void retrieveContacts(final boolean getNewest) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(getSimpleLoadingView()) {
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
				// Stays null when data comes only from the cache; the success callback does not
				// use the returned value.
				List<OrgStructNode> list = null;
				int curEmpId = App.getCurrentUser().getId();
				int orgId = curOrg.getId();
				ContactDao dao = ContactDao.getInstance();
				if(getNewest) {
					list = WeiboBiz.retrieveContacts(orgId);
					dao.updateContactsCache(list, curEmpId, orgId);
				}
				
				// The employees are always read back from the cache, so what is shown is the cache
				// content even right after a server fetch.
				allEmps = dao.getEmployeeList(curEmpId, orgId);
				
				// nothing cached yet: fetch from the server
				if(allEmps.size() == 0 && !getNewest) {
					list = WeiboBiz.retrieveContacts(orgId);
					dao.updateContactsCache(list, curEmpId, orgId);
					allEmps = dao.getEmployeeList(curEmpId, orgId);
				}
				return list;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// The current user is removed before grouping, so they never appear in the list or
				// in a category count.
				removeMyselfFromAllEmpList();				
				
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());

				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// The adapter is created on the first successful load; later loads only refill
				// curMemberItemList and notify.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(
							curMemberItemList, MyColleagueActivity.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				updatePyActionModule();
			}

			@Override
			protected void onExecuteException(ZYException ex) {
				super.onExecuteException(ex);
				// Only the shown list is cleared; allMemberItemList is kept, so clearing the
				// search text brings the earlier list back.
				curMemberItemList.clear();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				curMemberItemList.clear();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		
		updateContactsTask.execute();
	}

	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);

		// Zero height with weight 1 gives each index entry an equal share of the bar's height.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		// Screen height minus dip2px of 98; for example, a 1920 px screen and 294 from dip2px give
		// 1626.
		pyActionBarHeight = (float) (getWindowManager().getDefaultDisplay()
				.getHeight() - DensityUtil.dip2px(this, 77 + 21));

		llPyActionBar.setVisibility(View.VISIBLE);		
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows the name bubble and highlights the bar, move keeps tracking, and up
				// or any other action hides both; returning true keeps the move events coming.
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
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
	 * Order matters: the name list is rebuilt first, because both the entry views and the item
	 * height are derived from it.
	 */
	private void updatePyActionModule() {
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();

	}

	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// For example, 1626 px shared by 13 categories gives 125.08 px per entry.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String category : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(category);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	/**
	 * Maps a touch y inside the bar to an index entry: y = 300 with 125 px entries gives idx 2,
	 * the third category. Negative y counts as the first entry; past the last entry the bubble
	 * text stays unchanged.
	 */
	private void updateView(float y) {
		int idx = (int) (y / pyItemHeight);
		if (idx < 0) {
			idx = 0;
		}

		String curCategoryName = "";
		if (idx < curExistYpList.size()) {
			curCategoryName = curExistYpList.get(idx);
		}

		if (!curCategoryName.equals("")) {
			tvPyName.setText(curCategoryName);
		}

		int targetPos = -1;
		// Scans for the header with that name; the list scrolls only when one is found.
		for (int i = 0; i < curMemberItemList.size(); i++) {
			MemberItem item = curMemberItemList.get(i);
			if (item.isCategory()
					&& item.getCategoryName().equals(curCategoryName)) {
				targetPos = i;
			}
		}

		if (targetPos == -1) {
			return;
		}

		lvMemberList.setSelection(targetPos);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels a load still running once the activity is gone.
		if(updateContactsTask != null) {
			updateContactsTask.cancel(true);
		}
	}
}
