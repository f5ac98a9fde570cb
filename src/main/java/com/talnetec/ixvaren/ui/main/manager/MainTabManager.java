/*
 * Builds the main bottom tab bar from the main_tab_array string array and swaps the tab fragments
 * in a single container. setupTabs must run first. It creates each MainTabItem through
 * MainTabItemFactory, adds its view, caches the item by tag, and wires the message tab's badge to
 * the TipsView. switchTab then uses that cache and the current tag to add, show or hide fragments,
 * so hidden fragments keep their state. It also updates the selected look of every tab.
 */
package com.talnetec.ixvaren.ui.main.manager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.model.MainTabItem;
import com.talnetec.ixvaren.ui.main.model.MainTabItemFactory;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.message.MessageFragment;
import com.talnetec.ixvaren.widget.TipsView;

import java.util.HashMap;
import java.util.Map;

public class MainTabManager {
	private static final int TAB_FRAGMENT_CONTAINER_ID = R.id.ll_tab_fragment_container;

	private LinearLayout llTabContainer;
	/**
	 * Keyed by tag, so a second item with the same tag would replace the first.
	 */
	private Map<MainTabItemTag, MainTabItem> tabItemCache = new HashMap<MainTabItemTag, MainTabItem>();
	private MainTabItem messageTabItem;

	private BaseMainTabFragment curFragment;
	private MainTabItemTag curTabItemTag;
	private FragmentActivity act;
	private TipsView tipsView;

	public MainTabManager(FragmentActivity act) {
		this.act = act;
	}

	/**
	 * Valid only after setupTabs; the index follows the order of main_tab_array.
	 */
	public View getItemAt(int index) {
		return llTabContainer.getChildAt(index);
	}

	public void setupTabs() {
		llTabContainer = (LinearLayout) act
				.findViewById(R.id.ll_tab_container);

		String[] tabNames = act.getResources().getStringArray(
				R.array.main_tab_array);

		for (String tabName : tabNames) {
			MainTabItem item = MainTabItemFactory.createTabItem(act, tabName);

			View tabItemView = item.getTabItemView(act);
			tabItemView.setOnClickListener(onClickTabItem);

			llTabContainer.addView(tabItemView);

			tabItemCache.put(item.getTag(), item);

			if (item.getTag() == MainTabItemTag.MESSAGE) {
				this.messageTabItem = item;

				if (tipsView == null) {
					tipsView = (TipsView) act.findViewById(R.id.tipview);
				}

				// Badge drag callbacks: the badge is hidden while dragging and restored if the
				// drag is cancelled. On completion the message fragment clears its new messages,
				// but only if that fragment has already been created.
				tipsView.attach(item.getTvNewMsgCount(), new TipsView.Listener() {
					public void onStart(View view) {
						view.setVisibility(View.INVISIBLE);
					}

					public void onComplete(View view) {
						// 清除消息记录
						if (messageTabItem.getFragment() != null) {
						    ((MessageFragment)messageTabItem.getFragment()).clearNewMessage();
						}
					}

					public void onCancel(View view) {
						view.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	private View.OnClickListener onClickTabItem = new View.OnClickListener() {
		public void onClick(View v) {
			// The view's tag is the MainTabItem itself, set in getTabItemView.
			MainTabItem tag = (MainTabItem) v.getTag();
			switchTab(tag.getTag());
		}
	};

	public void switchTab(MainTabItemTag itemTag) {
		FragmentTransaction transaction = act.getSupportFragmentManager()
				.beginTransaction();

		// First switch: nothing is shown yet, so the fragment is added without hiding anything.
		if (curTabItemTag == null) { // 当前没有fragment显示
			curTabItemTag = itemTag;
			curFragment = tabItemCache.get(itemTag).getFragment();
			transaction.add(TAB_FRAGMENT_CONTAINER_ID, curFragment);
		} else { // 有一个fragment正在显示
			if (curTabItemTag == itemTag) { // 当前要切换到的fragment是已显示的fragment
				// 本层次不维护tab重复点击时的处理，下放给每一个Fragment，以方便定制
				// 如果不想自己处理重复tab点击时的处理，可让每个fragment继承自 BaseMainTabFragment
				// 那里有基本实现
				curFragment.autoRefresh();
			} else { // 要切换到其他的fragment
				transaction.hide(curFragment);
				curTabItemTag = itemTag;
				MainTabItem item = tabItemCache.get(curTabItemTag);
				// If the item's fragment already exists, it is shown; otherwise getFragment
				// creates it and it is added to the container.
				if (item.isFragmentInited()) {
					curFragment = tabItemCache.get(curTabItemTag).getFragment();
					transaction.show(curFragment);
				} else {
					curFragment = tabItemCache.get(curTabItemTag).getFragment();
					transaction.add(TAB_FRAGMENT_CONTAINER_ID, curFragment);
				}
			}
		}

		// Commits even when the same tab was tapped and nothing changed. commitAllowingStateLoss
		// lets the commit proceed after the activity has saved its state, at the risk of losing
		// this change on restore.
		transaction.commitAllowingStateLoss();

		// Only the child whose item tag matches the current tag is marked selected; every other
		// tab is cleared.
		for (int i = 0; i < llTabContainer.getChildCount(); i++) {
			MainTabItem item = (MainTabItem) llTabContainer.getChildAt(i)
					.getTag();
			item.setTabSelected(item.getTag() == curTabItemTag ? true : false);
		}
	}

	/**
	 * 更新tag下的新消息数字体洗
	 * 
	 * @param tag
	 */
	public void updateOneTabView(MainTabItemTag tag) {
		// Tags without a cached item are ignored.
		MainTabItem item = tabItemCache.get(tag);
		if (item != null) {
			item.updateNewMessage();
		}
	}

	public BaseMainTabFragment getCurrentFragment() {
		return curFragment;
	}
}
