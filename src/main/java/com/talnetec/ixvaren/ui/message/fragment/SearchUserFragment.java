/*
 * Shows a search box whose keyword runs a user search on a background task and lists the matching
 * users in a ListView. Each search drops the signed-in user and wraps every remaining User as an
 * Employee inside a MemberItem. The first result list creates the NodeAdapter, and later searches
 * refill that same list in place. In choose mode, the fragment also reads the members already
 * selected in the host CreateMessageActivity. The fields forChooseUser, curSelMemberList,
 * baseModeList and adapter are inherited from NodeFragment.
 */
package com.talnetec.ixvaren.ui.message.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends NodeFragment {

	private BizDataAsyncTask<List<BaseModel>> searchUserTask;
	private EditText edtSearchUserKey;
	private ListView lv;
	protected int contactMode;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_search_user;
	}

	@Override
	protected void onActivityCreated() {
		// With no arguments bundle, the defaults match those used for missing keys: choose mode on
		// and contact mode 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			contactMode = bundle.getInt("contact_mode", 0);
			forChooseUser = bundle.getBoolean("for_choose_user", true);
		} else {
			forChooseUser = true;
			contactMode = 0;
		}

		// In choose mode the host must be a CreateMessageActivity, or this cast throws
		// ClassCastException.
		if (forChooseUser) {
			// 获取当前MessageLocation中已选择的用户列表
			curSelMemberList = ((CreateMessageActivity) getActivity())
					.getCurSelectedMemberItemList();
		}

		lv = (ListView) findViewById(R.id.lv_member_list);

		edtSearchUserKey = (EditText) findViewById(R.id.edt_search);

		// The search button and the IME search action both hide the keyboard before searching, so
		// the result list is not covered.
		findViewById(R.id.tv_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SoftInputUtil.hideSoftKeyboard(edtSearchUserKey);
						searchUser();
					}
				});

		edtSearchUserKey
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							SoftInputUtil.hideSoftKeyboard(edtSearchUserKey);
							searchUser();
							return true;
						}
						// Returning false for other editor actions leaves them to the default
						// handling.
						return false;
					}
				});

		// Focusing the field and opening the keyboard lets the user type at once.
		edtSearchUserKey.requestFocus();
		SoftInputUtil.showSoftKeyboard(edtSearchUserKey);
	}

	private void searchUser() {

		// The keyword is trimmed, so input made only of spaces counts as empty and shows a prompt
		// instead of searching.
		final String key = edtSearchUserKey.getText().toString().trim();

		if (StringUtil.isEmpty(key)) {
			App.Logger.t(getActivity(), R.string.please_input_content);
			edtSearchUserKey.requestFocus();
			return;
		}

		// The host must be a BaseActivity, whose loading view is shown while the task runs.
		searchUserTask = new BizDataAsyncTask<List<BaseModel>>(
				((BaseActivity) getActivity()).getSimpleLoadingView()) {

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				List<BaseModel> users = UserBiz.searchUser(key);
				
				List<BaseModel> nodes = new ArrayList<>();

				// 过滤掉自己 + 公众账号

				int uid = App.getCurrentUser().getId();

				// Every search result is cast to User, so the list must contain only User
				// instances. The current user is always skipped, and id -10000 is skipped only in
				// choose mode.
				for (BaseModel bm : users) {
					User u = (User) bm;
					
					if (u.getId() == uid
							|| (forChooseUser && u.getId() == -10000))
						continue;
					
					Employee e = new Employee(u, null);
					MemberItem mi = new MemberItem(e);
					nodes.add(mi);
				}
				return nodes;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> baseModeList) {
				// 若结果size() == 0，给出相应的提示信息。
				if (baseModeList.size() == 0) {
					App.Logger.t(getActivity(), R.string.search_none_data);
				}
				// The adapter keeps the first list as its backing list, so later searches clear
				// and refill that list instead of replacing it. For example, a search that returns
				// 3 users followed by one that returns 0 leaves the list empty and shows the
				// no-data prompt.
				if (SearchUserFragment.this.baseModeList == null) {
					SearchUserFragment.this.baseModeList = baseModeList;
					adapter = new NodeAdapter(baseModeList, getActivity());
					adapter.setContactMode(contactMode);
					adapter.setNeedShowCode(true);
					lv.setAdapter(adapter);
				} else {
					SearchUserFragment.this.baseModeList.clear();
					SearchUserFragment.this.baseModeList.addAll(baseModeList);
					adapter.notifyDataSetChanged();
				}
			}
		};
		searchUserTask.execute();
	}

	@Override
	public void onDestroyView() {
		// Hiding the loading view and keyboard here keeps them from outliving the fragment's
		// views.
		super.onDestroyView();
		((BaseActivity) getActivity()).getSimpleLoadingView().hide();
		SoftInputUtil.hideSoftKeyboard(edtSearchUserKey);
	}

	@Override
	public void onDestroy() {
		// Only the most recently started search is referenced, so only that task is cancelled.
		if (searchUserTask != null)
			searchUserTask.cancel(true);
		super.onDestroy();
	}
}
