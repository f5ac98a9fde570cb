/*
 * Describes one main tab: its name and icon resources, its tag, the fragment class it shows, and
 * the views of its tab button. The fragment is created by reflection on the first getFragment call
 * and then reused. getTabItemView must be called before setTabSelected, updateNewMessage or
 * getTvNewMsgCount, since it creates the views those methods use.
 */
package com.talnetec.ixvaren.ui.main.model;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;

public class MainTabItem {
	protected int nameRes;
	protected int iconRes;
	protected MainTabItemTag tag;
	protected Class<? extends BaseMainTabFragment> fragmentClass;
	
	protected BaseMainTabFragment fragment;
	
	protected FrameLayout flTabItem;
	protected TextView tvName;
	protected ImageView ivIcon;
	protected TextView tvNewMsgCount;
	
	protected MainTabItem() {
		
	}
	
	protected MainTabItem(int nameRes, int iconRes, 
			MainTabItemTag tag, Class<? extends BaseMainTabFragment> fragmentClass) {
		this.nameRes = nameRes;
		this.iconRes = iconRes;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}

	public int getNameRes() {
		return nameRes;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	
	public MainTabItemTag getTag() {
		return tag;
	}
	
	public Class<? extends BaseMainTabFragment> getFragmentClass() {
		return fragmentClass;
	}
	
	public boolean isFragmentInited() {
		return fragment != null;
	}
	
	/**
	 * newInstance needs an accessible no-argument constructor. If creation fails, the error is
	 * logged, null is returned, and the next call tries again.
	 */
	public BaseMainTabFragment getFragment() {
		if(fragment == null) {
			try {
				fragment = fragmentClass.newInstance();
			} catch (Exception e) {
				App.Logger.e("MainTabItem", "Build fragment failure ", e);
			}
		}
		return fragment;
	}
	
	public View getTabItemView(Context context) {
		// The view's tag points back to this item, so click handlers can find it.
		flTabItem = genTabItemView(context);
		flTabItem.setTag(this);
        // Zero width with a weight of 1 makes all tabs share the bar's width equally.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        tabLp.weight = 1.0f;
        flTabItem.setLayoutParams(tabLp);
        return flTabItem;
	}
	
	protected FrameLayout genTabItemView(Context context) {
		flTabItem = (FrameLayout) View.inflate(context, R.layout.tab_item, null);
		
		tvName = (TextView) flTabItem.findViewById(R.id.tv_tab_name);
		tvName.setText(nameRes);
		
		ivIcon = (ImageView) flTabItem.findViewById(R.id.iv_tab_icon);
		ivIcon.setImageResource(iconRes);
		
		tvNewMsgCount = (TextView) flTabItem.findViewById(R.id.tv_tab_new_count);
		
		return flTabItem;
	}
	
	public void setTabSelected(boolean selected) {
		flTabItem.setSelected(selected);
		tvName.setSelected(selected);
		ivIcon.setSelected(selected);
	}
	
	public void updateNewMessage() {
		// This call may create the fragment just to read its count.
		int newMsgCount = (getFragment()).getNewMessageCount();
		
		if(newMsgCount == 0) {
			// INVISIBLE keeps the badge's space, so the tab layout does not shift.
			tvNewMsgCount.setVisibility(View.INVISIBLE);
		} else {
			tvNewMsgCount.setVisibility(View.VISIBLE);
			tvNewMsgCount.setText(StringUtil.genNewMsgCountString(newMsgCount));
		}
	}
	
	public TextView getTvNewMsgCount() {
		return tvNewMsgCount;
	}
	
	/**
	 * Two items are equal when their tags match, whatever their views or fragments.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(obj instanceof MainTabItem) {
			MainTabItem item = (MainTabItem) obj;
			return item.tag == tag;
		}
		
		return false;
	}
}
