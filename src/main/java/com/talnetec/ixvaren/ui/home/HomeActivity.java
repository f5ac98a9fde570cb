/*
 * Shows two weibo lists for one app, the current organization's and the followed users', with two
 * tabs that switch between them. Both onCreate and onNewIntent reload the organization list from
 * the local WeiboDao cache and select the organization tab. The follow list gets its adapter only
 * the first time its tab is shown. EventBus events arrive on the main thread once the activity
 * opts in through needRegisterEventBus. They keep both lists in step with inserts, edits,
 * deletions and transfers, through updateWeiboList and onTransferWeiboEvent.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.home.event.TransferWeiboEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学圈（微博应用）的首页：当前组织的微博和关注的人的微博两个列表。
 * 标题为当前组织，点击切换组织；右上角发布微博。
 */
public class HomeActivity extends BaseHeaderActivity {
    private HomeListView lvOrgWeibo;
    private HomeListView lvFollowWeibo;
    private TextView tvTabOrg;
    private TextView tvTabFollow;
    /**
     * These lists are owned here and handed to the adapters, so changes are made in place and then
     * the adapter is notified.
     */
    private List<BaseModel> orgWeiboList = new ArrayList<BaseModel>();
    private List<BaseModel> followWeiboList = new ArrayList<BaseModel>();
    private HomeAdapter1 orgAdapter;
    private HomeAdapter1 followAdapter;
    /**
     * Read once in onCreate; onNewIntent does not read it again, so a later intent keeps the first
     * app id.
     */
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setHeaderRightTextRes(R.string.publish);
        appId = getIntent().getStringExtra("app_id");

        tvTabOrg = (TextView) findViewById(R.id.tv_tab_org);
        tvTabFollow = (TextView) findViewById(R.id.tv_tab_follow);
        tvTabOrg.setOnClickListener(this);
        tvTabFollow.setOnClickListener(this);
        // With the flag off the follow tab is gone, so a tap can only pass the org tab id to
        // switchTab.
        tvTabFollow.setVisibility(AppConfig.IS_WEIBO_ORG_CONTAINS_MY_FOLLOWED ? View.VISIBLE : View.GONE);
        // Only with this flag does this activity attach the listener that leads to the
        // header_center case in onClick.
        if (AppConfig.IS_WEIBO_ORG_CONTAINS_MY_ORG_VIEW) {
            tvHeaderCenter.setOnClickListener(this);
        }

        lvOrgWeibo = (HomeListView) findViewById(R.id.lv_org_weibo);
        lvOrgWeibo.setOperateType(HomeListView.OPERATE_TYPE_ORG);
        lvOrgWeibo.setAppId(appId);
        lvFollowWeibo = (HomeListView) findViewById(R.id.lv_follow_weibo);
        lvFollowWeibo.setOperateType(HomeListView.OPERATE_TYPE_FOLLOW);
        lvFollowWeibo.setAppId(appId);

        // Loading runs before switchTab, so the org list already has its adapter when it is made
        // visible.
        loadOrgWeibos();
        switchTab(R.id.tv_tab_org);
    }

    /**
     * 切换组织后（由 OrganizationSelectActivity 再次打开）重新加载当前组织的微博
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // appId and the list setup are kept; only the title and the org list are rebuilt for the
        // default organization now set.
        loadOrgWeibos();
        switchTab(R.id.tv_tab_org);
    }

    /**
     * 先显示本地缓存的微博，再从服务器刷新
     */
    private void loadOrgWeibos() {
        Organization org = App.getCurrentUser().getDefaultOrganization();
        // Falls back to the app name string when the user has no default organization.
        setHeaderCenterTextStr(org != null ? org.getName() : getString(R.string.weibo_app_name));
        orgWeiboList.clear();
        orgWeiboList.addAll(WeiboDao.getInstance().getWeiBoList());
        // A new adapter is made on every load and replaces orgAdapter, so the event handlers
        // notify whichever adapter is current.
        orgAdapter = new HomeAdapter1(orgWeiboList, this);
        lvOrgWeibo.setAdapter(orgAdapter);
    }

    private void switchTab(int tabId) {
        boolean isOrg = tabId == R.id.tv_tab_org;
        tvTabOrg.setSelected(isOrg);
        tvTabFollow.setSelected(!isOrg);
        lvOrgWeibo.setVisibility(isOrg ? View.VISIBLE : View.GONE);
        lvFollowWeibo.setVisibility(isOrg ? View.GONE : View.VISIBLE);
        // 关注的人的微博第一次显示时才加载
        if (!isOrg && followAdapter == null) {
            followAdapter = new HomeAdapter1(followWeiboList, this);
            lvFollowWeibo.setAdapter(followAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_tab_org:
            case R.id.tv_tab_follow:
                switchTab(v.getId());
                break;
            case R.id.header_center:
                Intent intent = new Intent(this, OrganizationSelectActivity.class);
                intent.putExtra(OrganizationSelectActivity.ACTION_KEY, OrganizationSelectActivity.ACTION_SHOW_MORE_ORG);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(this, CreateWeiboActivity.class);
        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CREATE_NEW_WEIBO);
        intent.putExtra("organization_id", App.getCurrentUser().getDefaultOrgId());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
        Weibo weibo = event.getWeibo();
        if (weibo == null) {
            return;
        }
        // Only a newly published weibo whose company id equals the user's default org id is put at
        // the top of the org list. Other events only update or remove weibos already in it.
        updateWeiboList(orgAdapter, orgWeiboList, weibo,
                event.isPublishNewWeiboOperate() && weibo.getCompanyId() == App.getCurrentUser().getDefaultOrgId());
        // Inserting is never allowed in the follow list. followAdapter is still null if that tab
        // was never opened; the list is still updated and the notify is skipped.
        updateWeiboList(followAdapter, followWeiboList, weibo, false);
    }

    /**
     * 删除的移除，已有的替换；新发布的放在最前
     */
    public static void updateWeiboList(HomeAdapter1 adapter, List<BaseModel> list, Weibo weibo, boolean insertIfAbsent) {
        // Matching uses List.indexOf, so it relies on Weibo.equals. For example, with [A, B], an
        // updated B replaces index 1, and a new C with insertIfAbsent true gives [C, A, B]. A
        // deleted weibo that is absent leaves the list unchanged, but the adapter is still
        // notified.
        int index = list.indexOf(weibo);
        if (weibo.isDel()) {
            if (index != -1) {
                list.remove(index);
            }
        } else if (index != -1) {
            list.set(index, weibo);
        } else if (insertIfAbsent) {
            list.add(0, weibo);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferWeiboEvent(TransferWeiboEvent event) {
        // 转移到其他组织的微博不再属于当前组织
        Weibo weibo = event.getWeibo();
        // This handler only removes. A weibo transferred into the current organization is not
        // added here, and one whose company id still matches stays in place.
        if (weibo.getCompanyId() != App.getCurrentUser().getDefaultOrgId()) {
            orgWeiboList.remove(weibo);
            orgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
