/*
 * A list of Weibo items with two modes chosen through setOperateType, org and follow. A head
 * refresh loads the first page, and the footer loads more items anchored at the id of the last
 * loaded Weibo. In org mode the head refresh also writes its results to the Weibo cache. Once the
 * first page is shown, it updates the new-message count for the user's default org and posts
 * UpdateNewMessageCountEvent.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.util.poll.PollHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeListView extends BaseListView
{
    /**
     * mOperateType starts at 0, which matches neither type. setOperateType must therefore be
     * called before a refresh; otherwise doRefreshNew returns null and the footer returns an empty
     * list.
     */
    public static final int OPERATE_TYPE_ORG = 10;
    public static final int OPERATE_TYPE_FOLLOW = 11;
    private String appId;
    private int mOperateType;

    public HomeListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDivider(context.getResources().getDrawable(R.drawable.weibo_list_divider));
        // The 9 dp divider height is converted to pixels for the device's screen density.
        setDividerHeight(DensityUtil.dip2px(context, 9.0F));
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> list, int pageIndex) {
        super.onRefreshSucceed(list, pageIndex);
        // Only the first page touches the unread count, and follow mode leaves it unchanged.
        if (pageIndex == 1) {
            switch (mOperateType) {
                case OPERATE_TYPE_FOLLOW:
                    break;

                case OPERATE_TYPE_ORG:
                    PollHelper.getInstance().getNewMessageCount()
                            .updateWeiboCountByOrgId(App.getCurrentUser().getDefaultOrgId());
                    EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                    break;
            }
        }
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException
    {
        List<BaseModel> modelList = null;
        switch (mOperateType)
        {
            case OPERATE_TYPE_ORG:
                // Only org results are written to the Weibo cache.
                modelList = WeiboBiz.retrieveWeibos(1,appId);
                WeiboDao.getInstance().updateWeiboCache(modelList);
                break;

            case OPERATE_TYPE_FOLLOW:
                modelList = WeiboBiz.retrieveFriendsWeibos(0, 1,appId);
                break;
        }
        return modelList;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException
    {
        // With no items loaded, no request is made and an empty list is returned.
        int listSize = listData.size();
        List<BaseModel> modelList = new ArrayList<BaseModel>();
        if (listSize > 0)
        {
            Weibo weibo = (Weibo) listData.get(listSize - 1);
            // The last item's isTop flag chooses 1 or 0 as the second argument. For example, in
            // org mode a last item with isTop true and id 42 leads to retrieveWeibos(42, 1,
            // appId).
            if (weibo.isTop())
            {
                switch (mOperateType)
                {
                    case OPERATE_TYPE_ORG:
                        modelList = WeiboBiz.retrieveWeibos(weibo.getWeiboId(), 1,appId);
                        break;
                    case OPERATE_TYPE_FOLLOW:
                        modelList = WeiboBiz.retrieveFriendsWeibos(weibo.getWeiboId(), 1,appId);
                        break;
                }
            }
            else
            {
                switch (mOperateType)
                {
                    case OPERATE_TYPE_ORG:
                        modelList = WeiboBiz.retrieveWeibos(weibo.getWeiboId(), 0,appId);
                        break;
                    case OPERATE_TYPE_FOLLOW:
                        modelList = WeiboBiz.retrieveFriendsWeibos(weibo.getWeiboId(), 0,appId);
                        break;
                }
            }
        }
        return modelList;
    }

    public void cancelRefreshTask()
    {
        // Does nothing when no refresh task exists; otherwise it cancels the task and ends the
        // refresh state.
        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            stopRefresh();
        }
    }

    public int getOperateType()
    {
        return mOperateType;
    }

    public void setOperateType(int mOperateType)
    {
        this.mOperateType = mOperateType;
    }

    /**
     * Passed to every WeiboBiz call in both modes.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
