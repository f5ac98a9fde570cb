/*
 * Hosts the tab bar through MainTabManager and starts the IM service. A shake detector, active
 * only while the screen is resumed, opens the pay code screen. The screen subscribes to three bus
 * events: a tab redraw request, logout and forced close. Logout tears down local state in a fixed
 * order (service, database tables, login flag, OP auth, teaching token, app auth) and then
 * restarts at the login screen.
 */
package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixvaren.android.data.SQLiteStorageManager;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.service.version.ForcibleCloseAppEvent;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.manager.MainTabManager;
import com.talnetec.ixvaren.ui.main.model.MainTabItem;
import com.talnetec.ixvaren.ui.my.wallet.PayCodeActivity;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;
import com.talnetec.ixvaren.util.ShakeHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：底部为 R.array.main_tab_array 中的各个标签，上面显示当前标签的页面。
 * 收到退出登录事件时清除登录用户和OP授权，回到登录界面重新登录。
 */
public class MainActivity extends BaseActivity {

    private MainTabManager tabManager;
    private ShakeHelper shakeHelper;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A returning user comes here without signing in, so the push service starts here too.
        startService(new Intent(this, IMService.class));

        tabManager = new MainTabManager(this);
        tabManager.setupTabs();
        // The view at index 0 carries its MainTabItem as a tag, and that item's own tag selects
        // the tab. The screen therefore opens on whichever tab the manager placed first.
        MainTabItem first = (MainTabItem) tabManager.getItemAt(0).getTag();
        tabManager.switchTab(first.getTag());

        // 摇一摇打开付款码
        shakeHelper = new ShakeHelper(this);
        shakeHelper.setOnShakeListener(new ShakeHelper.OnShakeLinstener() {
            @Override
            public void onShake() {
                startActivity(new Intent(MainActivity.this, PayCodeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shake detection runs only between onResume and onPause, so shaking while another screen
        // is in front does not open the pay code.
        shakeHelper.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeHelper.unregister();
    }

    public MainTabManager getTabManager() {
        return tabManager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOneMainTabViewEvent(UpdateOneMainTabViewEvent event) {
        // Redraws only the tab whose tag the event carries, not the whole bar.
        tabManager.updateOneTabView(event.getTag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostLogoutEvent(OnPostLogoutEvent event) {
        // The logout message is shown only when non-empty. It uses the application context, so the
        // toast does not depend on this screen, which finishes below.
        if (!TextUtils.isEmpty(event.getMsg())) {
            Toast.makeText(App.getAppContext(), event.getMsg(), Toast.LENGTH_SHORT).show();
        }
        // The IM service is stopped before the user's local data is cleared, so it does not keep
        // running for the signed-out user.
        stopService(new Intent(this, IMService.class));
        // the user with his local stores (message groups, letters, drafts, spaces ...): none is the next user's
        SQLiteStorageManager.getInstance(this).clearAllTables();
        AppLocalCache.clearLogin();
        OPCacheUtil.clearAuthInfo();
        // The teaching preference token is overwritten with null along with the other credentials.
        TeachingPreference.saveToken(null);
        App.clearAuthInfo();
        // the sign-in screen as the only task: no screen of the signed-out user stays under it
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        // Unlike logout, a forced close keeps the login data; it only stops the service and
        // finishes this screen.
        stopService(new Intent(this, IMService.class));
        finish();
    }
}
