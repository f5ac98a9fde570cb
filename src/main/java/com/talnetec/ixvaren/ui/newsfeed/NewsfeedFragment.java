/*
 * Shows newsfeed channels as tabs over a ViewPager, plus an edit panel for choosing channels.
 * Channel lists come from the local NewsfeedChannelDao, which stores added channels and all
 * channels, and from the server through NewsfeedBiz1.getAllChannels. init wires the views and runs
 * loadChannelCache1. On a first run, with no added channels cached, it picks default channels from
 * the server list and stores that list; otherwise it merges the server list into the cached added
 * list. channelList and allChannelList are written by background tasks and then read on the UI
 * thread to build the pager adapter and to call editChannelView.setup.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.NewsfeedChannelDao;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NewsfeedFragment extends BaseMainTabFragment implements View.OnClickListener {
    private TabLayout tablayout;
    private ViewPager viewPager;
    private NewsfeedChannelPagerAdapter adapter;

    private NewsfeedChannelEditView editChannelView;//编辑频道界面

    private LoadingView promptView;

    private List<NewsfeedChannel> channelList;//新鲜事的频道
    private List<NewsfeedChannel> allChannelList;//所有频道

    /**
     * Shared DAO instance used for every channel read and write in this fragment.
     */
    private NewsfeedChannelDao newsfeedChannelDao = NewsfeedChannelDao.getInstance();

    /**
     * Kept so onDestroy can cancel the task if it is still running.
     */
    private BizDataAsyncTask<Void> loadChannelCacheTask1;
    private BizDataAsyncTask<Void> getAllChannelSilentlyTask;

    /**
     * Set to true only by loadChannelCache on a first run and never reset in this class. It
     * decides whether the edit view is set up at once or after a silent server fetch.
     */
    private boolean isFistGetAllChannel;//是否是首次获取数据

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_newsfeed;
    }

    private void init() {
        tablayout = (TabLayout) findViewById(R.id.tablayout_newsfeed);
        viewPager = (ViewPager) findViewById(R.id.viewpager_newsfeed);
        editChannelView = (NewsfeedChannelEditView) findViewById(R.id.edit_channel);

        editChannelView.setOnDismissListener(new NewsfeedChannelEditView.OnDismissListener() {
            @Override
            public void onDismiss(boolean changed, NewsfeedChannel selectNewsfeedChannel) {
                // A changed selection rebuilds the pager and tabs from channelList, the same list
                // handed to editChannelView.setup.
                if (changed) {
                    adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(), channelList);
                    viewPager.setAdapter(adapter);
                    tablayout.setupWithViewPager(viewPager);
                }

                // The selected channel is found through NewsfeedChannel.equals. If nothing was
                // selected but the list changed, the pager goes back to the first tab because the
                // old position may no longer exist.
                if(selectNewsfeedChannel != null) {
                    viewPager.setCurrentItem(channelList.indexOf(selectNewsfeedChannel));
                } else if(changed) {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        findViewById(R.id.iv_edit_channel).setOnClickListener(this);

        promptView = (LoadingView) findViewById(R.id.prompt_view);
        // A reload reruns the whole load, including the first-run check.
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadChannelCache1();
            }
        });

        loadChannelCache1();
    }

    private void loadChannelCache() {
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                List<NewsfeedChannel> channels = newsfeedChannelDao.getAddedChannels();
                // An empty added list from the database means a first run.
                if (channels.size() == 0) {//首次加载获取所有频道数据
                    isFistGetAllChannel = true;

                    channels = NewsfeedBiz1.getAllChannels();
                    // The order comes from NewsfeedChannel's own Comparable.
                    Collections.sort(channels);

                    channelList = new ArrayList<>();
                    for (NewsfeedChannel channel : channels) {
                        // The default set is every locked channel plus every channel flagged for
                        // first display, each marked as added before it is stored.
                        if (channel.isLocked() || channel.needDisplayOnFirstGet()) {
                            channel.setHasAdded(true);
                            channelList.add(channel);
                        }
                    }

                    allChannelList = channels;
                    //把所有的频道列表插入到数据库
                    newsfeedChannelDao.insertOrUpdateChannels(channels);
                } else {//不是首次获取已添加频道
                    channelList = channels;
                    allChannelList = newsfeedChannelDao.getAllChannel();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // On success the loading view is hidden; on failure the error view is shown and
                // its reload listener can retry.
                if (success) {
                    super.onPostExecute(success);
                    promptView.hide();
                } else {
                    promptView.showForError();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(), channelList);

                viewPager.setAdapter(adapter);
                tablayout.setupWithViewPager(viewPager);
                tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                viewPager.setCurrentItem(0);

                // A first run already holds the full server list, so the edit view is set up now.
                // Otherwise the server list is fetched silently before setup.
                if (isFistGetAllChannel) {
                    editChannelView.setup(channelList, allChannelList);
                } else {
                    getAllChannelSilently();
                }
            }
        }.execute();
    }
    //静默获取所有频道
    private void getAllChannelSilently() {
        getAllChannelSilentlyTask = new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                List<NewsfeedChannel> channels = NewsfeedBiz1.getAllChannels();
                allChannelList = channels;
                // The table is rebuilt from this fetch: channels not added are inserted one at a
                // time in the loop, and added ones in bulk after sorting. Channels the server no
                // longer returns are not written back.
                newsfeedChannelDao.clear();

                for (NewsfeedChannel channel : channels) {
                    // A server channel equal to a cached one replaces it at the same index, so
                    // server fields win while the added flag is kept.
                    int index = channelList.indexOf(channel);//判断所有频道是否在已添加频道列表中

                    if (index != -1) {  //true代表频道存在
                        //以服务器最新获取的频道为准
                        channel.setHasAdded(true);
                        channelList.set(index, channel);
                        //如果所有频道中有被锁定的频道，则该频道也应在已添加频道列表中
                    } else if (channel.isLocked()) {
                        channel.setHasAdded(true);
                        channelList.add(channel);
                    } else {
                        newsfeedChannelDao.insertOrUpdateOneChannel(channel);
                    }
                }

                // An explicit Iterator allows removing entries during traversal without a
                // ConcurrentModificationException.
                for (Iterator<NewsfeedChannel> iterator = channelList.iterator(); iterator.hasNext(); ) {
                    NewsfeedChannel channel = iterator.next();
                    if (!channels.contains(channel)) {// 如果服务端上不存在此频道，则移除其在本地的数据
                        iterator.remove();
                    }
                }

                // Sorting is needed because forced locked channels were appended at the end. For
                // example, cached [A, B] and server [A, B, L (locked), C] give [A, B, L]; C is
                // stored only as not added.
                Collections.sort(channelList);//把已添加频道列表排序
                //把已添加的频道列表插入到数据库
                newsfeedChannelDao.insertOrUpdateChannels(channelList);

                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The edit view is set up whether or not the fetch succeeded, using whatever lists
                // the task left behind.
                super.onPostExecute(success);
                editChannelView.setup(channelList, allChannelList);
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(), channelList);

                viewPager.setAdapter(adapter);
                tablayout.setupWithViewPager(viewPager);
                tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                viewPager.setCurrentItem(0);
            }
        };
        getAllChannelSilentlyTask.execute();
    }


    /**
     * Does the first-run and merge work of loadChannelCache and getAllChannelSilently in one
     * background task. It is public and is also started by the reload listener.
     */
    public void loadChannelCache1() {
        loadChannelCacheTask1 = new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                List<NewsfeedChannel> channels = newsfeedChannelDao.getAddedChannels();
                if (channels.size() == 0) {//首次加载获取所有频道数据

                    channels = NewsfeedBiz1.getAllChannels();
                    Collections.sort(channels);

                    channelList = new ArrayList<>();
                    for (NewsfeedChannel channel : channels) {
                        if (channel.isLocked() || channel.needDisplayOnFirstGet()) {
                            channel.setHasAdded(true);
                            channelList.add(channel);
                        }
                    }

                    allChannelList = channels;
                    //把所有的频道列表插入到数据库
                    newsfeedChannelDao.insertOrUpdateChannels(channels);
                } else {//不是首次获取已添加频道
                    // Cached values are assigned before the server call so that, if getAllChannels
                    // throws, the failure branch in onPostExecute can still use them.
                    channelList = channels;
                    allChannelList = newsfeedChannelDao.getAllChannel();


                    channels = NewsfeedBiz1.getAllChannels();
                    allChannelList = channels;
                    newsfeedChannelDao.clear();

                    for (NewsfeedChannel channel : channels) {
                        int index = channelList.indexOf(channel);//判断所有频道是否在已添加频道列表中

                        if (index != -1) {  //true代表频道存在
                            //以服务器最新获取的频道为准
                            channel.setHasAdded(true);
                            channelList.set(index, channel);
                            //如果所有频道中有被锁定的频道，则该频道也应在已添加频道列表中
                        } else if (channel.isLocked()) {
                            channel.setHasAdded(true);
                            channelList.add(channel);
                        } else {
                            newsfeedChannelDao.insertOrUpdateOneChannel(channel);
                        }
                    }

                    for (Iterator<NewsfeedChannel> iterator = channelList.iterator(); iterator.hasNext(); ) {
                        NewsfeedChannel channel = iterator.next();
                        if (!channels.contains(channel)) {// 如果服务端上不存在此频道，则移除其在本地的数据
                            iterator.remove();
                        }
                    }

                    // Sorting puts appended locked channels into their proper place before the
                    // added list is saved.
                    Collections.sort(channelList);//把已添加频道列表排序
                    //把已添加的频道列表插入到数据库
                    newsfeedChannelDao.insertOrUpdateChannels(channelList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    super.onPostExecute(success);
                    promptView.hide();
                    editChannelView.setup(channelList, allChannelList);
                } else {
                    // Either list stays null when a first-run server fetch fails before any
                    // earlier load assigned them, so there is nothing to show but the error view.
                    if (channelList == null || allChannelList == null) {
                        promptView.showForError();
                    } else {
                        // 加载失败时使用已有的缓存数据
                        if (adapter == null) {
                            adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(), channelList);
                            viewPager.setAdapter(adapter);
                            tablayout.setupWithViewPager(viewPager);
                            tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            viewPager.setCurrentItem(0);
                        }
                        editChannelView.setup(channelList, allChannelList);
                        promptView.hide();
                    }
                }
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(), channelList);

                viewPager.setAdapter(adapter);
                tablayout.setupWithViewPager(viewPager);
                tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                viewPager.setCurrentItem(0);
            }
        };
        loadChannelCacheTask1.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_channel:
                // A tap before any load has set up the edit view is ignored, so the panel never
                // opens without channel lists.
                if (editChannelView.hasSetuped()) {
                    editChannelView.show();
                }
                break;
        }
    }

    @Override
    public void autoRefresh() {

    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled, if started, before the base teardown runs.
        if (loadChannelCacheTask1 != null) {
            loadChannelCacheTask1.cancel(true);
        }
        if (getAllChannelSilentlyTask != null) {
            getAllChannelSilentlyTask.cancel(true);
        }
        super.onDestroy();
    }
}
