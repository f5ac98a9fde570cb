/*
 * Starts hidden, and setup must come before show, because dismiss reads and rewrites the lists
 * that setup stores. Channels move between the two layouts by taps, and each move sets changed.
 * Drag reordering is caught instead by comparing lists at dismiss. dismiss persists through
 * NewsfeedChannelDao only when something differs, and always reports to the listener, with the
 * tapped channel if there is one.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heaven7.android.dragflowlayout.DragAdapter;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.heaven7.android.dragflowlayout.FlowLayout;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.data.NewsfeedChannelDao;
import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑频道界面：上面是已添加的频道（长按拖动排序；编辑状态下点击移除，锁定的频道不能拖动和移除；
 * 非编辑状态下点击即选中该频道并关闭），下面是其余的频道（点击添加）。
 * 关闭时若有改动，按新的先后改写 setup 传入的已添加频道列表并保存到 NewsfeedChannelDao。
 */
public class NewsfeedChannelEditView extends LinearLayout implements View.OnClickListener {

    public interface OnDismissListener {
        /**
         * @param changed               已添加的频道或其先后是否有改动
         * @param selectNewsfeedChannel 点击选中的频道，没有则为 null
         */
        void onDismiss(boolean changed, NewsfeedChannel selectNewsfeedChannel);
    }

    private DragFlowLayout dflAddedChannels;
    private FlowLayout flOtherChannels;
    private TextView tvEdit;

    private List<NewsfeedChannel> addedChannelList;
    private List<NewsfeedChannel> allChannelList;
    /**
     * Set by adds and removals only; reordering by drag leaves it false, which is why dismiss also
     * compares the lists.
     */
    private boolean changed;
    private boolean hasSetuped;

    private OnDismissListener onDismissListener;

    public NewsfeedChannelEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_newsfeed_channel_edit, this);

        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        flOtherChannels = (FlowLayout) findViewById(R.id.fl_other_channels);

        dflAddedChannels = (DragFlowLayout) findViewById(R.id.dfl_added_channels);
        dflAddedChannels.setDragAdapter(new DragAdapter<NewsfeedChannel>() {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_newsfeed_channel;
            }

            @Override
            public void onBindData(View itemView, int dragState, NewsfeedChannel channel) {
                // The delete mark shows only in drag mode and only for channels that can move, so
                // locked channels never show it.
                bindChannel(itemView, channel, dragState == DragFlowLayout.DRAG_STATE_DRAGGING && channel.isDraggable());
            }
        });
        dflAddedChannels.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
            @Override
            public void onDragStateChange(DragFlowLayout layout, int dragState) {
                // The edit label reads finish while dragging and returns to the edit text
                // otherwise, matching the toggle the same tap performs in onClick.
                tvEdit.setText(dragState == DragFlowLayout.DRAG_STATE_DRAGGING ? R.string.finish : R.string.newsfeed_channel_edit);
            }
        });
        dflAddedChannels.setOnItemClickListener(new DragFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(DragFlowLayout layout, View itemView, int dragState) {
                NewsfeedChannel channel = layout.getDragItemManager().getItem(itemView);
                // An idle tap selects: the view closes and the channel goes to the listener. In
                // drag mode a movable channel moves to the other group, and a locked one is
                // ignored.
                if (dragState == DragFlowLayout.DRAG_STATE_IDLE) {
                    dismiss(channel);
                } else if (channel.isDraggable()) {// 锁定的频道不能移除
                    layout.getDragItemManager().removeItem(channel);
                    addOtherChannelView(channel);
                    changed = true;
                }
            }
        });

        setVisibility(GONE);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * @param addedChannelList 已添加的频道（即频道标签页用的列表）
     * @param allChannelList   所有频道
     */
    public void setup(List<NewsfeedChannel> addedChannelList, List<NewsfeedChannel> allChannelList) {
        // Keeps the caller's list object itself, not a copy, so dismiss can reorder it in place
        // for whoever shares it.
        this.addedChannelList = addedChannelList;
        this.allChannelList = allChannelList;

        // Both layouts are emptied first, so setup can be called again to reset the view.
        dflAddedChannels.getDragItemManager().clearItems();
        for (NewsfeedChannel channel : addedChannelList) {
            dflAddedChannels.getDragItemManager().addItem(channel);
        }
        flOtherChannels.removeAllViews();
        for (NewsfeedChannel channel : allChannelList) {
            // contains uses NewsfeedChannel's equals, so the other group is every channel in
            // allChannelList that is not in the added list.
            if (!addedChannelList.contains(channel)) {
                addOtherChannelView(channel);
            }
        }
        changed = false;
        hasSetuped = true;
    }

    public boolean hasSetuped() {
        return hasSetuped;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private void bindChannel(View itemView, NewsfeedChannel channel, boolean removable) {
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_channel_title);
        tvTitle.setText(channel.getTitle());
        tvTitle.setEnabled(!channel.isLocked());
        itemView.findViewById(R.id.iv_delete).setVisibility(removable ? VISIBLE : GONE);
    }

    private void addOtherChannelView(final NewsfeedChannel channel) {
        // Inflated against flOtherChannels with attachToRoot false, so the view gets that layout's
        // params and is attached only by addView below.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_newsfeed_channel, flOtherChannels, false);
        bindChannel(itemView, channel, false);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is dropped and the channel is appended at the end of the added
                // list; if it is removed again, a fresh view is made for it.
                flOtherChannels.removeView(itemView);
                dflAddedChannels.getDragItemManager().addItem(channel);
                changed = true;
            }
        });
        flOtherChannels.addView(itemView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                if (dflAddedChannels.getDragState() == DragFlowLayout.DRAG_STATE_IDLE) {
                    dflAddedChannels.beginDrag();
                } else {
                    dflAddedChannels.finishDrag();
                }
                break;
            case R.id.iv_close:
                dismiss(null);
                break;
        }
    }

    private void dismiss(NewsfeedChannel selectNewsfeedChannel) {
        // Leaving drag mode first hides the delete marks and settles the order before the items
        // are read.
        dflAddedChannels.finishDrag();
        List<NewsfeedChannel> items = dflAddedChannels.getDragItemManager().getItems();
        // 拖动只改变先后，与原列表逐项比较
        boolean hasChanged = changed || !items.equals(addedChannelList);
        // Example: added [A, B, C] dragged to [B, A, C] with no adds or removals leaves changed
        // false, but the lists differ in order, so hasChanged is true.
        if (hasChanged) {
            // Refilled in place, so any holder of this same list, such as the tab pages, sees the
            // new channels and order.
            addedChannelList.clear();
            addedChannelList.addAll(items);
            List<NewsfeedChannel> otherChannelList = new ArrayList<>();
            for (NewsfeedChannel channel : allChannelList) {
                // Marks every known channel by membership in the new list and collects the rest in
                // allChannelList order.
                channel.setHasAdded(items.contains(channel));
                if (!channel.hasAdded()) {
                    otherChannelList.add(channel);
                }
            }
            for (NewsfeedChannel channel : addedChannelList) {
                channel.setHasAdded(true);
            }
            // 行的先后即频道的先后，所以清空后按新的先后写入
            NewsfeedChannelDao dao = NewsfeedChannelDao.getInstance();
            dao.clear();
            dao.insertOrUpdateChannels(addedChannelList);
            dao.insertOrUpdateChannels(otherChannelList);
            // Reset so that a later dismiss with no further edits reports a change only if the
            // lists differ again.
            changed = false;
        }
        setVisibility(GONE);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(hasChanged, selectNewsfeedChannel);
        }
    }
}
