/*
 * Shows the weibos of one topic in a private paged list view built in code, using the home feed's
 * adapter. Feed changes arrive through EventBus and go through HomeActivity.updateWeiboList. The
 * header button opens CreateWeiboActivity with the topic already filled in.
 */
package com.talnetec.ixvaren.ui.home.app.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.CreateWeiboActivity;
import com.talnetec.ixvaren.ui.home.HomeActivity;
import com.talnetec.ixvaren.ui.home.HomeAdapter1;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一个话题（"topic" 为 "#话题#"）的微博；右上角发布带这个话题的微博
 */
public class TopicWeiboActivity extends BaseHeaderActivity {
    private String topic;
    private TopicWeiboListView lvWeibo;
    private HomeAdapter1 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_weibo);
        topic = getIntent().getStringExtra("topic");
        setHeaderCenterTextStr(topic);
        setHeaderRightTextRes(R.string.publish);

        lvWeibo = new TopicWeiboListView(this, null);
        // The topic must be set before the list refreshes, since doRefreshNew reads it.
        lvWeibo.topic = topic;
        ((FrameLayout) findViewById(R.id.fl_weibo_list)).addView(lvWeibo);
        adapter = new HomeAdapter1(new ArrayList<BaseModel>(), this);
        lvWeibo.setAdapter(adapter);
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returns true so the subscriber method below can receive events.
        return true;
    }

    /**
     * As the feed: a deleted weibo leaves, a shown one is replaced, a newly published one with this
     * topic goes first
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
        Weibo weibo = event.getWeibo();
        // The last argument is true only for a newly published weibo whose content contains the
        // topic text, for example "#Sports# match" for topic "#Sports#". Null content counts as
        // not matching.
        HomeActivity.updateWeiboList(adapter, lvWeibo.getListData(), weibo, event.isPublishNewWeiboOperate()
                && weibo.getContent() != null && weibo.getContent().contains(topic));
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(this, CreateWeiboActivity.class);
        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CREATE_NEW_WEIBO);
        // The new weibo goes into the current user's default organization.
        intent.putExtra("organization_id", App.getCurrentUser().getDefaultOrgId());
        // The trailing space separates the prefilled topic from the text typed after it.
        intent.putExtra("topic", topic + " ");
        startActivity(intent);
    }

    /**
     * A static nested view holds no reference to the activity, so the topic is assigned from
     * outside after construction.
     */
    private static class TopicWeiboListView extends BaseListView {
        private String topic;

        public TopicWeiboListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
            // A cursor of 0 asks for the first page.
            return WeiboBiz.retrieveTopicWeibos(topic, 0);
        }

        @Override
        protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
            // The cursor is the last shown weibo's id; this assumes listData is non-empty and
            // holds Weibo items.
            Weibo last = (Weibo) listData.get(listData.size() - 1);
            return WeiboBiz.retrieveTopicWeibos(topic, last.getWeiboId());
        }
    }
}
