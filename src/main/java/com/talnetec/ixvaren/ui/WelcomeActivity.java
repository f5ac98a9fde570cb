/*
 * Runs the app's start sequence: an optional version-check transaction, then the user-agreement
 * dialog, then a file-system permission check, and then, 1.5 seconds later, either the main screen
 * for a stored user or the OP sign-in flow. onCreate starts the chain unless a version-check
 * transaction began, in which case onResume carries it on once the prompt has closed. Sign-in
 * comes back through onActivityResult, and scLogin then exchanges the token on a background task.
 * On success it caches the auth, clears cookies, starts IMService and opens MainActivity.
 * Event-bus handlers close the screen on a forced-close event and restart sign-in after a logout.
 */
package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.FileSystemPermissionChecker;
import cn.ixvaren.android.utils.version.util.LatestVersionHelper;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.service.version.ForcibleCloseAppEvent;
import com.talnetec.ixvaren.ui.intercept.checker.DisclaimerChecker;
import com.talnetec.ixvaren.util.DisclaimerHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends BaseActivity {

    /**
     * Identifies the OP sign-in result in onActivityResult. Failed logins and logout events reuse
     * it to open sign-in again.
     */
    private final static int REQUEST_CODE_OP_AUTH = 1;
    /**
     * needLogin fills this from the stored logged-in user, and scLogin overwrites it with the user
     * info fetched after a token exchange.
     */
    private User user;
    private Intent startIntent;
    private boolean isStartFromSortcut;
    private boolean isForcibleUpdateApp;
    /**
     * Stays false through the first onResume after a version-check transaction, so only a later
     * resume counts as the prompt having closed.
     */
    private boolean updatePromptShown;

    /**
     * Created on the first checkPermission call and kept, so onRequestPermissionsResult can hand
     * the system's answer back to it.
     */
    FileSystemPermissionChecker fileSystemPermissionChecker;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // If reading the launch intent fails, the error is swallowed; isStartFromSortcut stays
        // false and startup continues.
        try {
            startIntent = getIntent();
            if (startIntent != null && startIntent.hasExtra("start_from_short_cut")) {
                isStartFromSortcut = true;
            }
        } catch (Throwable e) {
        }

        // When a version-check transaction starts, the rest of startup waits for it: onResume goes
        // on once the prompt closes without closing the app. isForcibleUpdateApp records this.
        boolean isStartCheckVersion = LatestVersionHelper.startCheckVersionTransaction(this);
        if (isStartCheckVersion) {
            isForcibleUpdateApp = true;
            return;
        }

        checkDisclaimer();
    }

    /**
     * The disclaimer step of the start; it goes on to the permission step.
     */
    private void checkDisclaimer() {
        if (AppLocalCache.needDisclaimer()) {
            // The current time in milliseconds is appended as a query string, so each load of the
            // agreement uses a distinct URL. Disagreeing finishes the activity, and the permission
            // step never runs.
            DisclaimerHelper.showDisclaimerDialog(WelcomeActivity.this,
                    getString(R.string.user_agreement_title), false, AppConfig.USER_AGREEMENT_URL + "?" + System.currentTimeMillis(),
                    new DisclaimerChecker.Callback() {
                        @Override
                        public void onUserAgree() {
                            checkPermission();
                        }

                        @Override
                        public void onUserDisagree() {
                            finish();
                        }
                    });
        } else {
            checkPermission();
        }
    }

    /**
     * Granting and denying both lead to next(), so a refused permission never blocks startup. If
     * check() returns true, next() is called directly; otherwise next() runs only when the checker
     * reports back through its callback.
     */
    private void checkPermission() {
        // The checker and its callback are built once, even if this method is reached again after
        // a later resume.
        if (fileSystemPermissionChecker == null) {
            fileSystemPermissionChecker = new FileSystemPermissionChecker(this);
            fileSystemPermissionChecker.setCallback(new BasePermissionChecker.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    next();
                }

                @Override
                public void onPermissionDenied() {
                    next();
                }
            });
        }

        if (fileSystemPermissionChecker.check()) {
            next();
        }
    }

    /**
     * onBackPressed sets this so a delayed step from next() that is still pending does nothing
     * after the user has left.
     */
    boolean finished = false;

    private void next() {
        // The Handler posts to the calling thread's looper, and the login decision runs 1500 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }

                if (needLogin()) {
                    OPAuthService.auth(WelcomeActivity.this, REQUEST_CODE_OP_AUTH);
                } else {
                    gotoMainView();
                }
            }
        }, 1500);
    }

    private void gotoMainView() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * This check has side effects: it caches the stored user in the field and marks the app as
     * logged in when such a user exists.
     */
    private boolean needLogin() {
        user = UserDao.getInstance().getLoginedUser();
        if (user == null) {
            return true;
        } else {
            AppLocalCache.setLogin();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        finished = true;
        finish();
    }

    /**
     * Runs on a background task: it exchanges the OP token for an access token, fetches the user
     * with it, and caches the Auth with saving to the database switched on.
     */
    private void scLogin(final String token, final String clientId) {
        new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {

            @Override
            protected Auth doExecute() throws ZYException, BizFailure {
                try {
                    Token token_ = UserBiz.accessToken(token, clientId);
                    user = UserBiz.getUserInfo(token_.getAccessToken());
                    Auth auth = new Auth(token_.getAccessToken(), user);
                    cacheAuthInfo(auth, true);
                    return auth;
                } catch (Exception e) {
                    // Any Exception from the exchange, the user fetch or the caching is rethrown
                    // as a ZYException carrying the localized login-failure text.
                    throw new ZYException(getString(R.string.login_failure));
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                //authenticate failure
                if (!ok) {
                    // A failed login reopens OP sign-in, so the user can try again instead of
                    // being left on this screen.
                    OPAuthService.auth(WelcomeActivity.this, REQUEST_CODE_OP_AUTH);
                }
            }

            @Override
            protected void onExecuteSucceeded(Auth auth) {
                // The login flag is set and cookies are cleared before IMService starts and the
                // main screen opens; gotoMainView then finishes this activity.
                AppLocalCache.setLogin();
                clearWebViewCache();

                startService(new Intent(WelcomeActivity.this, IMService.class));
                gotoMainView();
            }
        }.execute();
    }

    private void cacheAuthInfo(Auth auth, boolean isSaveToDb) {
        App.cacheAuthInfo(auth, isSaveToDb);
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        //清理Cookie
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.createInstance is called first, and then every cookie in the WebView
        // cookie store is removed.
        CookieManager.getInstance().removeAllCookie();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Example: onCreate starts a transaction and sets isForcibleUpdateApp. The first onResume
        // only sets updatePromptShown. When the prompt closes and the activity resumes again, the
        // flag is cleared and checkDisclaimer runs once.
        if (isForcibleUpdateApp) {
            // Resumed again once the update prompt closed without closing the app ("later"): the
            // start goes on.
            if (updatePromptShown) {
                isForcibleUpdateApp = false;
                checkDisclaimer();
            }
            updatePromptShown = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        // IMService is stopped before the activity finishes, so the forced close also ends that
        // service.
        stopService(new Intent(this, IMService.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, whatever the request code, finishes the activity, so a
        // cancelled sign-in ends the start.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OP_AUTH) {
                // The sign-in result must carry an OPAuthInfo under "auth_info". The client id
                // comes from a string resource.
                OPAuthInfo opAuthInfo = (OPAuthInfo) data.getSerializableExtra("auth_info");
                scLogin(opAuthInfo.getAccessToken(), getString(R.string.op_client_id));
            }
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostLogoutEvent(OnPostLogoutEvent event) {
        // After a logout is posted, sign-in opens again with the same request code, so its result
        // goes through onActivityResult.
        OPAuthService.auth(this, REQUEST_CODE_OP_AUTH);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded only once checkPermission has created the checker;
        // before that they are ignored.
        if (fileSystemPermissionChecker != null) {
            fileSystemPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
