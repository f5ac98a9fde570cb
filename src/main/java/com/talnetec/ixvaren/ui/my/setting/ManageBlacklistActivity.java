/*
 * Shows the current user's blacklist. The list is loaded from BlacklistBiz in a background task
 * into userList, which the adapter renders. EventBus delivers BlacklistChangeEvent on the main
 * thread, and the handler adds or removes the carried user according to its isInBlacklist flag.
 * Each row shows the user's name and avatar. Tapping a row opens that user's info, using the user
 * stored on the row view as a tag.
 */
package com.talnetec.ixvaren.ui.my.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.BlacklistBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理黑名单
 */
public class ManageBlacklistActivity extends BaseHeaderActivity {
	private ListView lv;
	private BaseAdapter adapter;
	/**
	 * The same instance is given to the adapter, so in-place changes here show up after
	 * notifyDataSetChanged.
	 */
	private List<BaseModel> userList;
	
	/**
	 * Carries the user whose blacklist status changed; the handler at the bottom reads its private
	 * field directly.
	 */
	public static class BlacklistChangeEvent{
		private User user;

		public BlacklistChangeEvent(User user) {
			super();
			this.user = user;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_blacklist);
		setHeaderCenterTextStr("黑名单");
		
		init();
	}

	private void init() {
		lv = (ListView)findViewById(R.id.lv);
		// Filled from the server, then kept current by BlacklistChangeEvent.
		userList = new ArrayList<BaseModel>();
		adapter = new BlacklistAdapter(userList, this);
		lv.setAdapter(adapter);
		new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return BlacklistBiz.getBlacklist();
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> users) {
				// Appended to whatever the list already holds, for example users added by an event
				// before the load finished.
				userList.addAll(users);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
	
	private class BlacklistAdapter extends ZYAdapter{

		public BlacklistAdapter(List<BaseModel> baseModelList, Context context) {
			super(baseModelList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A fresh row gets a ViewHolder that tags itself onto the view. Recycled rows read it
			// back under the same key.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_blacklist_user, null);
				vh = new ViewHolder(convertView);
			}else{
				vh = (ViewHolder)convertView.getTag(R.string.convertview_viewholder_tag);
			}
			
			User user = (User)baseModelList.get(position);
			vh.tvName.setText(user.getUserName());
			LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
			
			// The user is stored under a separate key so the one shared listener can tell which
			// row was tapped.
			convertView.setTag(R.string.convertview_clicklistener_tag, user);
			convertView.setOnClickListener(onClick);
			
			return convertView;
		}
		
		private View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User user = (User)v.getTag(R.string.convertview_clicklistener_tag);
				// The cast holds because the adapter was built with this activity as its context.
				CommonOperation.showUserInfo((BaseActivity)context, user.getCode());
			}
		};
		
		private class ViewHolder{
			ImageView ivAvatar;
			TextView tvName;
			
			ViewHolder(View root){
				ivAvatar = (ImageView)root.findViewById(R.id.iv_avatar);
				tvName = (TextView)root.findViewById(R.id.tv_name);
				
				root.setTag(R.string.convertview_viewholder_tag, this);
			}
		}
	}
	
	
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
	/**
	 * Main-thread delivery is needed because the handler changes the adapter's list and refreshes
	 * the ListView.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnBlacklistChangeEvent(BlacklistChangeEvent e){
		User user = e.user;
		if(user.isInBlacklist()){
			// No check for an existing entry, so a user posted twice as blacklisted gets two rows.
			userList.add(user);
		}else{
			// List.remove(Object) matches with User.equals; if nothing matches, the list stays
			// unchanged.
			userList.remove(user);
		}
		adapter.notifyDataSetChanged();
	}
}
