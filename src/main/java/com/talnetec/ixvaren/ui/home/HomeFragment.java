/*
 * Main home tab: it creates the headline helper and the app helper once the activity exists,
 * routes the search and quick-action views to one click handler, and forwards EventBus events to
 * the app helper on the main thread.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.event.OnAppBackToFrontEvent;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.ui.home.event.OnAddAppShortcutOkEvent;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.message.search.SearchAppActivity;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseMainTabFragment implements View.OnClickListener {

    private HomeAppHelper2 appHelper;
    private HomeHeadlineHelper headelineHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // HomeAppHelper2 reads getActivity() and looks up views through this fragment, so setup
        // waits until the activity has been created.
        init();
    }

    private void init() {
        headelineHelper = new HomeHeadlineHelper(this);
        headelineHelper.setup();
        appHelper = new HomeAppHelper2(this);
        appHelper.setup();
        
        // Both views share the onClick below, which switches on the view id.
        findViewById(R.id.ll_header_search).setOnClickListener(this);
        findViewById(R.id.tv_quick_action).setOnClickListener(this);
    }

    @Override
    public void autoRefresh() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_header_search:
                Intent i = new Intent(mainAct, SearchAppActivity.class);
                mainAct.startActivity(i);
                break;
            case R.id.tv_quick_action:
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, view);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_home2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared current-app id each time the home tab comes back to the front.
        BaseBiz.CURRENT_APP_ID = null;
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true asks for EventBus registration, which the @Subscribe methods below depend
        // on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
        // HomeListView posts this event after the first page of the org feed loads; the grid
        // redraws only if the Weibo native app is on home.
        appHelper.onUpdateWeiboNativeAppNewMsgCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAppShortcutOkEvent(OnAddAppShortcutOkEvent event) {
        appHelper.onAddAppShortcurOk(event.getAppList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppBackToFrontEvent(OnAppBackToFrontEvent event) {
        App.Logger.e("Kestrel_Lifecycle", "应用TAB响应App回到前台时间，静默获取应用列表");
        // The helper returns at once if a retrieval is already running, so repeated foreground
        // events do not stack requests.
        appHelper.retrieveAllAppsSilently();
    }
}
