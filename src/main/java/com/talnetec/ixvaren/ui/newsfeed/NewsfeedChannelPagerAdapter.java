/*
 * Turns each channel in the list it was given into one pager page, with a new NewsfeedListFragment
 * per page. It keeps the caller's list rather than a copy, so count and titles follow later
 * changes to it.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;

import java.util.List;

/**
 * 每个已添加的频道一页（NewsfeedListFragment），页标题为频道名
 */
public class NewsfeedChannelPagerAdapter extends FragmentStatePagerAdapter {

    private List<NewsfeedChannel> channelList;

    public NewsfeedChannelPagerAdapter(FragmentManager fm, List<NewsfeedChannel> channelList) {
        super(fm);
        this.channelList = channelList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this whenever a page's fragment must be created, which
        // can happen again after that page was destroyed off screen.
        return NewsfeedListFragment.newInstance(channelList.get(position));
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channelList.get(position).getTitle();
    }
}
