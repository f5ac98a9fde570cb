/*
 * A ListView with a pull-down header that refreshes the first page and a text footer that loads
 * further pages when the list comes to rest at its end. Both paths go through refresh, which
 * cancels any running task, shows the loading state and runs a BizDataAsyncTask that calls the
 * subclass's doRefreshNew or doRefreshFooter. Results go through onRefreshSucceed into listData.
 * The refreshing, hasMore and header states shared by touch, scroll and task callbacks decide when
 * another load may start.
 */
package com.talnetec.ixvaren.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表：下拉刷新第一页（doRefreshNew），滚到底部加载下一页（doRefreshFooter）。
 * 数据放在适配器的列表中（listData 即 ZYAdapter 的列表），设置适配器后自动刷新一次。
 * onRefreshSucceed 的第二个参数：ACTION_REFRESH_NEW 为第一页，ACTION_REFRESH_FOOTER 为下一页。
 */
public abstract class BaseListView extends ListView implements AbsListView.OnScrollListener {

    public static final int ACTION_REFRESH_NEW = 1;
    public static final int ACTION_REFRESH_FOOTER = 2;
    /** 每页条数 */
    public static final int DEFAULT_PAGE_COUNT = 20;
    /** 下拉超过此高度（px）松手即刷新 */
    private static final int PULL_REFRESH_DISTANCE = 150;
    /**
     * The header grows by the finger's travel divided by this. Example: a 90 px drag adds 50 px,
     * so passing the 150 px threshold takes more than 270 px of travel.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * After a ZYAdapter is set this is the adapter's own list, so changes made here show on
     * notifyDataSetChanged.
     */
    protected List<BaseModel> listData = new ArrayList<BaseModel>();
    protected ZYAdapter adapter;
    /**
     * The last started task, kept so that a new refresh can cancel it.
     */
    protected BizDataAsyncTask<List<BaseModel>> refreshTask;

    private XListViewHeader header;
    private TextView footer;
    private boolean pullRefreshEnable = true;
    /**
     * True until a page returns fewer than getPageCount items; it gates loading of further pages.
     */
    private boolean hasMore = true;
    private boolean refreshing;
    /**
     * -1 means no touch is being tracked.
     */
    private float lastY = -1;

    public BaseListView(Context context) {
        this(context, null);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new XListViewHeader(context, XListViewHeader.STYLE_ROLLING_ANIM);
        // Header and footer are added as non-selectable rows, so they count in getCount.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(android.view.Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    protected abstract List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException;

    /**
     * 下一页；默认没有
     */
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return null;
    }

    /**
     * 把取到的数据放入 listData（第一页替换，下一页追加）并通知适配器；子类可改变放入的方式
     */
    protected void onRefreshSucceed(List<? extends BaseModel> dataList, int actionType) {
        if (actionType == ACTION_REFRESH_NEW) {
            listData.clear();
        }
        listData.addAll(dataList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否支持滚到底部加载下一页
     */
    protected boolean isSupplyLoadMoreEnable() {
        return true;
    }

    public int getPageCount() {
        return DEFAULT_PAGE_COUNT;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof ZYAdapter) {
            this.adapter = (ZYAdapter) adapter;
            // With any other adapter, listData stays the view's own list and adapter stays null,
            // so onRefreshSucceed does not notify.
            listData = this.adapter.getBaseModelList();
        }
        super.setAdapter(adapter);
        // The first page loads after the caller has finished configuring this list.
        post(new Runnable() {
            @Override
            public void run() {
                refreshNew();
            }
        });
    }

    public List<BaseModel> getListData() {
        return listData;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public boolean isRefreshOrLoading() {
        return refreshing;
    }

    /**
     * 刷新第一页
     */
    public void refreshNew() {
        refresh(ACTION_REFRESH_NEW);
    }

    /**
     * 加载下一页
     */
    public void refreshFooter() {
        // Nothing loads when the last page was short, when paging is off, or when the list is
        // still empty, which happens before the first page arrives.
        if (!hasMore || !isSupplyLoadMoreEnable() || listData.isEmpty()) {
            return;
        }
        refresh(ACTION_REFRESH_FOOTER);
    }

    private void refresh(final int actionType) {
        // Only one load runs at a time; starting a new one cancels the previous one, whichever
        // kind it was.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshing = true;
        if (actionType == ACTION_REFRESH_NEW) {
            header.setState(XListViewHeader.STATE_REFRESHING);
        } else {
            footer.setVisibility(View.VISIBLE);
            footer.setText(R.string.loading);
        }
        refreshTask = new BizDataAsyncTask<List<BaseModel>>() {
            @SuppressWarnings("unchecked")
            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                List<? extends BaseModel> result = actionType == ACTION_REFRESH_NEW ? doRefreshNew() : doRefreshFooter();
                // A null result, as the default doRefreshFooter returns, becomes an empty list, so
                // hasMore turns false.
                return result == null ? new ArrayList<BaseModel>() : (List<BaseModel>) result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                stopRefresh();
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // Example: with page size 20, a full page of 20 keeps hasMore true, while a page
                // of 7 ends paging.
                hasMore = result.size() >= getPageCount();
                onRefreshSucceed(result, actionType);
                // The footer then stays visible with the end text, because stopRefresh hides it
                // only while more data is expected or the list is empty.
                if (!hasMore && !listData.isEmpty() && isSupplyLoadMoreEnable()) {
                    footer.setVisibility(View.VISIBLE);
                    footer.setText(R.string.no_more_data);
                }
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                Toast.makeText(getContext(), failure.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        refreshTask.execute();
    }

    /**
     * 结束刷新状态（收起下拉头部，隐藏加载提示）
     */
    public void stopRefresh() {
        refreshing = false;
        header.setState(XListViewHeader.STATE_NORMAL);
        header.setVisiableHeight(0);
        // The footer is hidden while more pages may come or nothing is shown; otherwise the
        // end-of-data text set on success stays visible.
        if (hasMore || listData.isEmpty()) {
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive without a down event reaching this view, so tracking starts at
                // the first move.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header reacts only at the top of the list: it grows when pulling down, and
                // while it is visible, an upward move shrinks it.
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    int height = (int) (header.getVisiableHeight() + deltaY / OFFSET_RADIO);
                    header.setVisiableHeight(height);
                    header.onPullImpl(height);
                    header.setState(height > PULL_REFRESH_DISTANCE ? XListViewHeader.STATE_READY
                            : XListViewHeader.STATE_NORMAL);
                    // Keeping position 0 and consuming the event stops the list from scrolling
                    // while the header is being dragged.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the drag: past the threshold it
                // refreshes, otherwise the header collapses.
                lastY = -1;
                if (!refreshing && header.getState() == XListViewHeader.STATE_READY) {
                    refreshNew();
                } else if (!refreshing) {
                    header.setVisiableHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !refreshing
                && getLastVisiblePosition() >= getCount() - 1) {
            refreshFooter();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
