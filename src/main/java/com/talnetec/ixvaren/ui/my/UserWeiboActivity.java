/*
 * Lists the posts published by one user, who arrives as a serialized User under the "user" extra.
 * init sets the header title by comparing that user's id with the logged-in user's, gives the list
 * view the uid, and attaches an adapter over a list that starts empty.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class UserWeiboActivity extends BaseHeaderActivity {

	private UserWeiboListView lvUserWeibo;
	private ZYAdapter adapter;
	private User user;
	private List<BaseModel> weiboList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_weibo);
		init();
	}
	
	private void init() {
		user =(User) getIntent().getSerializableExtra("user");
		if(user.getId() == App.getCurrentUser().getId()){
			tvHeaderCenter.setText(getString(R.string.my_publish_weibo));
		}else{
			tvHeaderCenter.setText(user.getUserName() + getString(R.string.user_publish_weibo));
		}
		lvUserWeibo = (UserWeiboListView)findViewById(R.id.lv_user_weibo);
		lvUserWeibo.setUid(user.getId());
		weiboList = new ArrayList<>();
		adapter = new UserWeiboAdapter(weiboList, this);
		// adapter is declared as ZYAdapter, so it is cast back to UserWeiboAdapter for setAdapter.
		lvUserWeibo.setAdapter((UserWeiboAdapter) adapter);

	}


}
