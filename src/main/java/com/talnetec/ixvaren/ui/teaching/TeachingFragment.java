package com.talnetec.ixvaren.ui.teaching;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.path.android.jobqueue.Params;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.ixvaren.local.data.TCourseMessageGroupDao;
import com.talnetec.ixvaren.local.data.TSpaceDao;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.ixvaren.ui.teaching.event.UpdateNewTechingMessageCount;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;
import com.talnetec.ixvaren.ui.teaching.view.TeachingSpaceEditView;
import com.talnetec.ixvaren.ui.teaching.view.TeachingSpacePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Teaching tab. It logs in once and builds the displayed spaces (spaceList) and all known spaces
 * (allSpaceList) from the local store and the server. It then shows the displayed spaces as pager
 * tabs.
 */
public class TeachingFragment extends BaseMainTabFragment implements
		android.view.View.OnClickListener {

	@Override
	public void autoRefresh() {

	}

	private TextView tvNewMsgCount;
	private LoadingView promptView;
	private BizDataAsyncTask<Void> loadSpaceCacheTask;
	private boolean hasLogin;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById(R.id.ll_header_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Header actions are ignored until a load has logged in and set hasLogin.
						if (!hasLogin) {
							return;
						}
						Intent intent = new Intent(mainAct,
								SearchTeachingActivity.class);
						mainAct.startActivity(intent);
					}
				});
		findViewById(R.id.header_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!hasLogin) {
							return;
						}
						Intent intent = new Intent(getActivity(),
								TeachingMessageGroupActivity.class);
						startActivity(intent);
					}
				});
		// init must run first, because the load task's callbacks use promptView, viewPager and
		// editSpaceView.
		init();
		loadSpaceCache();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		tvNewMsgCount = (TextView) findViewById(R.id.tv_new_msg_count);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		tablayout = (TabLayout) findViewById(R.id.tablayout_space);
		viewPager = (ViewPager) findViewById(R.id.viewpager_space);
		editSpaceView = (TeachingSpaceEditView) findViewById(R.id.edit_space);
		findViewById(R.id.iv_edit_space).setOnClickListener(this);
		editSpaceView
				.setOnDismissListener(new TeachingSpaceEditView.OnDismissListener() {

					@Override
					public void onDismiss(boolean updated, TSpace1 space) {
						// 添加或移除了元素，更新pager，否则不更新，保持滚动状态
						if (updated) {
							// A new adapter resets the pager, so this happens only when spaces
							// were added or removed.
							adapter = new TeachingSpacePagerAdapter(
									getChildFragmentManager(), spaceList);
							viewPager.setAdapter(adapter);
							tablayout.setupWithViewPager(viewPager);
						}

						if (space != null) {
							viewPager.setCurrentItem(spaceList.indexOf(space));
						} else {
							if (updated) {
								viewPager.setCurrentItem(0);
							}
						}
					}
				});
		promptView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				loadSpaceCache();
			}
		});
	}

	public void loadSpaceCache() {
		loadSpaceCacheTask = new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws BizFailure, ZYException {
				// The token is fetched once per fragment. Later reloads skip login once hasLogin
				// is true.
				if (!hasLogin) {
					TeachingPreference.saveToken(TeachingBiz1.login().getToken());
					hasLogin = true;
				}
				List<TSpace1> saveSpaces = tSpaceDao.getAddedTspaces();
				// Nothing stored yet means a first load. Only locked spaces or those marked for
				// first display become visible, and every server space is stored.
				if (saveSpaces.size() == 0) {
					List<TSpace1> tSpaces = TeachingBiz1.studydCourse();
					Collections.sort(tSpaces);

					spaceList = new ArrayList<TSpace1>();

					for (TSpace1 t : tSpaces) {
						if (t.isLocked() || t.needDisplayOnFirstGet()) {
							t.setHasAdded(true);
							spaceList.add(t);
						}
					}

					allSpaceList = tSpaces;
					tSpaceDao.insertOrUpdatetspaces(tSpaces);
				} else {
					// Later loads merge the stored added spaces with the server list.
					spaceList = saveSpaces;
					allSpaceList = tSpaceDao.getAllTSpace();
					List<TSpace1> servicespaces = TeachingBiz1.studydCourse();
					allSpaceList = servicespaces;
					// The store is cleared only after the server call succeeded, so a failed fetch
					// leaves it intact. Hidden spaces are written in the loop and shown ones in
					// bulk afterwards.
					tSpaceDao.clear();
					// 本地空间有,服务器空间有 ,比较内部属性
					// 本地空间有,服务空间没有,移除
					// 本地没有,服务空间有 ,直接将需要展示的到首选项
					for (TSpace1 t : allSpaceList) {
						// Matching relies on TSpace1 equality. The server copy replaces the local
						// one at the same index, so its fields are current.
						int index = spaceList.indexOf(t);
						if (index != -1) {
							t.setHasAdded(true);
							spaceList.set(index, t);
						} else {
							if (t.isLocked() || t.needDisplayOnFirstGet()) {
								t.setHasAdded(true);
								spaceList.add(t);
							} else {
								// 并不展示,添加数据库
								tSpaceDao.insertOrUpdateOneTspace(t);
							}
						}
					}
					// Drops shown spaces the server no longer returns.
					Iterator<TSpace1> it = spaceList.iterator();
					while (it.hasNext()) {
						TSpace1 t = it.next();
						if (!allSpaceList.contains(t)) {
							it.remove();
						}
					}
					// Sorting by TSpace1's natural order keeps tab order independent of merge
					// order.
					Collections.sort(spaceList);
					tSpaceDao.insertOrUpdatetspaces(spaceList);
				}

				newMsgCount = TCourseMessageGroupDao.getInstance()
						.getAllUnreadMsgCount();
				return null;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					super.onPostExecute(success);
					promptView.hide();
					editSpaceView.setup(spaceList, allSpaceList);
				} else {
					// The lists can be non-null from an earlier load, or from values assigned
					// before a server call failed. In that case the edit view is set up without an
					// error prompt, but the pager is not rebuilt.
					if (spaceList != null && allSpaceList != null) {
						editSpaceView.setup(spaceList, allSpaceList);
						promptView.hide();
					} else {
						promptView.showForError();
					}
				}
			}

			@Override
			protected void onExecuteSucceeded(Void t) {
				adapter = new TeachingSpacePagerAdapter(
						getChildFragmentManager(), spaceList);
				viewPager.setAdapter(adapter);
				tablayout.setupWithViewPager(viewPager);
				tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				viewPager.setCurrentItem(0);
				initOrUpdateNewMsgCountUI();
				EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
			}
		};
		loadSpaceCacheTask.execute();
	}

	private int newMsgCount;
	private TeachingSpaceEditView editSpaceView;

	@Override
	public int getNewMessageCount() {
		// 主页“教学”标签上的新消息数
		return newMsgCount;
	}

	@Override
	public void onClick(View v) {
		// The edit panel opens only once setup has been called with the lists.
		if (v.getId() == R.id.iv_edit_space && editSpaceView.hasSetuped()) {
			editSpaceView.show();
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_teaching;
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	private void initOrUpdateNewMsgCountUI() {
		// Event deltas may be negative, so the count is clamped to keep the badge from showing a
		// value below zero.
		if (newMsgCount < 0) {
			newMsgCount = 0;
		}
		if (newMsgCount == 0) {
			tvNewMsgCount.setVisibility(View.INVISIBLE);
		} else {
			tvNewMsgCount.setVisibility(View.VISIBLE);
			tvNewMsgCount.setText(StringUtil.genNewMsgCountStringMax99(newMsgCount));
		}

		// 发送主页标签更新事件
		EventBus.getDefault().post(
				new UpdateOneMainTabViewEvent(MainTabItemTag.TEACHING));

	}

	// 事件
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddSpaceEvent(AddSpaceEvent1 event) {
		final TSpace1 tSpace = event.gettSpace();
		// This assumes a load has already assigned both lists. A space already known is ignored,
		// so neither list gets duplicates.
		int index = allSpaceList.indexOf(tSpace);
		if (index != -1) {
			return;
		}

		allSpaceList.add(tSpace);
		spaceList.add(tSpace);

		editSpaceView.reset(spaceList, allSpaceList);
		adapter = new TeachingSpacePagerAdapter(getChildFragmentManager(),
				spaceList);
		viewPager.setAdapter(adapter);
		tablayout.setupWithViewPager(viewPager);
		// The UI is updated first, and the database write runs off the main thread.
		new EasyLocalTask<Params, Void>() {

			@Override
			protected Void doInBackground(Params... params) {
				tSpaceDao.insertOrUpdateOneTspace(tSpace);
				return null;
			}
		}.execute();

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateNewTechingMessageCount(UpdateNewTechingMessageCount event) {
		// Event deltas accumulate onto the unread count read during the load.
		newMsgCount += event.getUpdateCount();
		initOrUpdateNewMsgCountUI();
	}

	private TabLayout tablayout;
	private ViewPager viewPager;
	private List<TSpace1> spaceList;
	private List<TSpace1> allSpaceList;
	private TeachingSpacePagerAdapter adapter;
	private TSpaceDao tSpaceDao = TSpaceDao.getInstance();// dao

	@Override
	public void onDestroy() {
		if (loadSpaceCacheTask != null) {
			// Stops an in-flight load when the fragment is destroyed.
			loadSpaceCacheTask.cancel(true);
		}
		super.onDestroy();
	}
}
