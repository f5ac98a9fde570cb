/*
 * Shows one channel's articles. newInstance puts the channel into the arguments, and
 * onActivityCreated reads it back, hands its id to the NewsfeedListView and attaches an empty
 * NewsfeedAdapter1 for the list to fill. While registered with EventBus, the fragment receives
 * ViewOrCommentNewsfeedEvent on the main thread. It copies the new comment count onto every
 * article with the same id, headline carousel entries included, and then redraws the adapter.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;
import com.talnetec.ixvaren.ui.newsfeed.event.ViewOrCommentNewsfeedEvent;
import com.talnetec.ixvaren.ui.newsfeed.model.Newsfeed;
import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一个频道的文章列表
 */
public class NewsfeedListFragment extends BaseFragment {

    private NewsfeedListView lvNewsfeed;
    private NewsfeedAdapter1 adapter;

    public static NewsfeedListFragment newInstance(NewsfeedChannel channel) {
        NewsfeedListFragment fragment = new NewsfeedListFragment();
        Bundle args = new Bundle();
        // The channel travels in the arguments Bundle so it comes back with the fragment.
        // onActivityCreated reads it back under the same "channel" key.
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_newsfeed_list;
    }

    @Override
    protected boolean needRegisterEventBus() {
        // The @Subscribe handler below only gets events while the fragment is registered with the
        // event bus.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NewsfeedChannel channel = (NewsfeedChannel) getArguments().getSerializable("channel");
        lvNewsfeed = findViewById(R.id.lv_newsfeed);
        // The id has to be set before the list loads its first page, otherwise the request goes
        // out with channel 0.
        lvNewsfeed.setChannelId(channel.getId());
        adapter = new NewsfeedAdapter1(new ArrayList<BaseModel>(), getActivity());
        lvNewsfeed.setAdapter(adapter);
    }

    /**
     * 在文章页评论后，更新列表中这条资讯的评论数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewOrCommentNewsfeed(ViewOrCommentNewsfeedEvent event) {
        Newsfeed changed = event.getNewsfeed();
        for (BaseModel model : lvNewsfeed.getListData()) {
            // Every item in the list data must be a Newsfeed, otherwise this cast throws.
            Newsfeed newsfeed = (Newsfeed) model;
            updateIfSame(newsfeed, changed);
            // An item can carry further articles in this nested list, which is null when absent.
            // The same article may sit there as well as at the top level, so both places are
            // checked.
            List<Newsfeed> headerlineList = newsfeed.getHeaderlineList();
            if (headerlineList != null) {
                for (Newsfeed headerline : headerlineList) {
                    updateIfSame(headerline, changed);
                }
            }
        }
        // The adapter is redrawn once after the whole scan, not once per match.
        adapter.notifyDataSetChanged();
    }

    private void updateIfSame(Newsfeed newsfeed, Newsfeed changed) {
        // Matching is by id only. Every object with that id gets the count, and nothing else is
        // copied from changed.
        if (newsfeed.getId() == changed.getId()) {
            newsfeed.setCommentCount(changed.getCommentCount());
        }
    }
}
