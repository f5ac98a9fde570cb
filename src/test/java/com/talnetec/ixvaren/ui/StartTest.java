/*
 * Drives the app's start screens under Robolectric against the StubServer that TestSupport.reset
 * hands each test in setUp. A test builds one activity at a time and follows the app from screen
 * to screen. nextStarted takes the intent an activity has started, the next activity is built from
 * it, and results from the web sign-in are passed back with receiveResult. signInOnPage acts as
 * the browser on the OP login page: it posts the form over real HTTP and hands the redirect to the
 * web view's client. signOut walks the settings path and returns the sign-in screen. The main
 * looper is idled by hand, so asynchronous work only shows after an idle or a TestSupport.waitFor.
 */
package com.talnetec.ixvaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.version.LatestVersionActivity;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;
import cn.ixvaren.centerplatform.web.OPWebActivity;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.facelogin.ui.BindingAccountActivity;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.ui.message.OtherUser;
import com.talnetec.ixvaren.ui.my.setting.MySettingActivity;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The app's start (S1-S4): first launch with sign-in, returning user, sign-out and forced logout, version update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The server of the current test; the tests change its store directly to revoke tokens or edit
     * version rows.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // TestSupport.reset returns the server each test works on, and the tests reach its store
        // through this field.
        server = TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions to the shadow application, so the app's permission
        // checks for them pass in every test.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void firstLaunchAgreesSignsInAndShowsTabs() throws Exception {
        // setup() runs create, start and resume, so the disclaimer dialog shown during start-up is
        // already the latest dialog when it is read.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        // The agreement box is ticked before continue is tapped; the continue click is what leads
        // to the sign-in intent taken below.
        disclaimer.findViewById(R.id.cb_agreement).performClick();
        disclaimer.findViewById(R.id.tv_agreement_continue).performClick();

        // nextStarted advances the looper up to 20 seconds of simulated time, which covers the
        // welcome screen's delay before it starts the OP page.
        Intent login = nextStarted(welcome);
        assertEquals(OPWebActivity.class.getName(), login.getComponent().getClassName());
        // The OP web page is built from the exact intent the welcome screen started, so it gets
        // that intent's extras.
        OPWebActivity web = Robolectric.buildActivity(OPWebActivity.class, login).setup().get();
        signInOnPage(web, "zhangsan", "123456");
        // The activity finishes once its web client has handled the redirect, and only then are
        // its result code and result intent final.
        TestSupport.waitFor(web::isFinishing);
        // The web activity's result is delivered to the welcome screen as if it had been started
        // for a result, which moves the start on to the main screen.
        shadowOf(welcome).receiveResult(login, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        Intent main = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The zhangsan account has id 1 in the server store, and the user stored locally after
        // sign-in must be that one.
        assertEquals(1, UserDao.getInstance().getLoginedUser().getId());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ViewGroup tabs = mainActivity.findViewById(R.id.ll_tab_container);
        // One tab view is expected per entry of main_tab_array.
        assertEquals(mainActivity.getResources().getStringArray(R.array.main_tab_array).length, tabs.getChildCount());
        Object first = mainActivity.getTabManager().getCurrentFragment();
        // Tapping the last tab and then idling commits the fragment switch; the current fragment
        // must then be a different, non-null object.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mainActivity.getTabManager().getCurrentFragment());
        assertFalse(first == mainActivity.getTabManager().getCurrentFragment());
        // the app's HTTP client checks the server's certificate and host name
        assertSame(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE,
                HttpUtil.getDefaultOkHttpClientBuilder().build().hostnameVerifier());
    }

    @Test
    public void returningUserGoesStraightToMainScreen() throws Exception {
        // signIn stores a signed-in user and setNoLongerDisclaimer skips the disclaimer, so the
        // welcome screen goes straight to MainActivity and finishes itself.
        TestSupport.signIn("lisi");
        AppLocalCache.setNoLongerDisclaimer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tokenNoLongerAcceptedLogsOutToSignIn() throws Exception {
        TestSupport.signIn("wangwu");
        AppLocalCache.setNoLongerDisclaimer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The user's id is read from the store so that every token of that user can be revoked
        // while the main screen is open.
        JsonObject user = stubserver.Users.byAccount(server.store, "wangwu");
        server.store.revokeTokens(user.get("id").getAsInt());
        // back to the foreground: the OP token is checked again, its invalid-auth callback logs out
        controller.pause().stop();
        // Stop followed by start and resume counts as coming back to the foreground; the logout
        // happens asynchronously, hence the wait for finishing.
        controller.start().resume();
        TestSupport.waitFor(() -> controller.get().isFinishing());
        assertNull(UserDao.getInstance().getLoginedUser());
        // The sign-in screen is started by the finishing main screen, so it is read from that
        // activity's started intents.
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // as the only task: no screen of the signed-out user (我的 → 关注, say) stays under it
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The first main screen ends its lifecycle before the same user is signed in again for the
        // second case.
        controller.destroy();

        // the app server refusing its token does the same
        TestSupport.signIn("wangwu");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.store.revokeTokens(user.get("id").getAsInt());
        // UserBiz.detail calls the app server with the revoked token; a RuntimeException from it
        // is ignored, since only the logout it causes is checked.
        try {
            UserBiz.detail();
        } catch (RuntimeException expected) {
        }
        // Idling runs the logout that the refused request posted, after which the main screen is
        // finishing and no user is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(UserDao.getInstance().getLoginedUser());
    }

    @Test
    public void signOutLandsOnLoginToSignInThroughOpOrAccount() throws Exception {
        TestSupport.signIn("zhangsan");
        AppLocalCache.setNoLongerDisclaimer();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // a letter from wangwu on zhangsan's message tab; zhangsan's teaching tab signed in
        ServiceController<IMService> im = TestSupport.startPushService();
        // User 3 sends a message to uid 1 through the server; the push service started above
        // delivers it, so zhangsan's message list gets exactly one group.
        new OtherUser(3).call("create", "to_uids", "1", "company_id", "1", "content", "你好");
        TestSupport.waitFor(() -> ((ListView) first.get().findViewById(R.id.lv_message_group)).getCount() == 1);
        // Tab index 3 is the teaching tab; opening it signs that tab in, which stores the teaching
        // token waited for next.
        first.get().getTabManager().getItemAt(3).performClick();
        TestSupport.waitFor(() -> TeachingPreference.getToken() != null);
        // Sign-out must clear every per-user store checked below: the teaching token, the OP auth
        // info, and the app's current user and token.
        LoginActivity login = signOut(first);
        im.destroy();
        assertNull(TeachingPreference.getToken());
        assertNull(OPCacheUtil.getAuthInfo());
        assertNull(App.getCurrentUser());
        assertNull(App.getToken());

        // through the OP page, as at the start
        login.findViewById(R.id.btn_op_login).performClick();
        // The OP button on the sign-in screen starts the same web page as the first launch, and it
        // is signed in the same way.
        Intent page = nextStarted(login);
        OPWebActivity web = Robolectric.buildActivity(OPWebActivity.class, page).setup().get();
        signInOnPage(web, "zhangsan", "123456");
        TestSupport.waitFor(web::isFinishing);
        // As on the welcome screen, the page's result goes back to the sign-in screen, which then
        // starts the main screen.
        shadowOf(login).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen after sign-in carries FLAG_ACTIVITY_CLEAR_TASK, so it replaces the
        // sign-in screen's task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("张三", App.getCurrentUser().getUserName());

        // signed out again, and in as another user through account login
        login = signOut(Robolectric.buildActivity(MainActivity.class, main).setup());
        // Account login opens BindingAccountActivity, where a different account signs in with
        // account name and password.
        login.findViewById(R.id.btn_account_login).performClick();
        BindingAccountActivity bind = Robolectric.buildActivity(BindingAccountActivity.class, nextStarted(login)).setup().get();
        ((TextView) bind.findViewById(R.id.edt_account)).setText("lisi");
        ((TextView) bind.findViewById(R.id.edt_password)).setText("123456");
        // Submitting the form starts the main screen for lisi straight from the binding screen.
        bind.findViewById(R.id.btn_binding_account_and_login).performClick();
        Intent lisiMain = nextStarted(bind);
        assertEquals(MainActivity.class.getName(), lisiMain.getComponent().getClassName());
        assertEquals("李四", App.getCurrentUser().getUserName());
        // none of zhangsan's letters on lisi's message tab
        MainActivity lisi = Robolectric.buildActivity(MainActivity.class, lisiMain).setup().get();
        // Twenty rounds of a 50 ms sleep plus an idle give background loading about a second.
        // waitFor can't be used here, because the expected state, an empty list, already holds at
        // the start.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ((ListView) lisi.findViewById(R.id.lv_message_group)).getCount());
    }

    /** 我 → 设置 → 退出登录 on the main screen; the sign-in screen it opens. */
    private static LoginActivity signOut(ActivityController<MainActivity> controller) throws Exception {
        MainActivity main = controller.get();
        // Tab index 5 is the 我 tab; 300 ms of idling lets the fragment switch and its view
        // creation run.
        main.getTabManager().getItemAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View my = main.getTabManager().getCurrentFragment().getView();
        // The name is captured before signing out, because sign-out clears App.getCurrentUser.
        String name = App.getCurrentUser().getUserName();
        // the page has loaded the user before the sign-out
        TestSupport.waitFor(() -> name.equals(((TextView) my.findViewById(R.id.tv_name)).getText().toString()));
        my.findViewById(R.id.tv_settings).performClick();
        // The settings screen is built from the intent the main screen started when 设置 was tapped.
        Activity settings = Robolectric.buildActivity(MySettingActivity.class, nextStarted(main)).setup().get();
        settings.findViewById(R.id.tv_logout).performClick();
        // The logout starts LoginActivity from the main activity, which must be finishing; its
        // controller is then destroyed so only the sign-in screen remains.
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        controller.destroy();
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    @Test
    public void newerVersionPromptsAndBelowMinimumForcesClose() throws Exception {
        // The first row of the version table is edited in place, and the server reports the new
        // values on the next check; version_code 3 makes it report a newer version.
        JsonObject version = server.store.table("version").get(0).getAsJsonObject();
        version.addProperty("version_code", 3);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // No wait is needed: by the time setup returns, the version check has already started
        // LatestVersionActivity.
        Intent prompt = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LatestVersionActivity.class.getName(), prompt.getComponent().getClassName());
        // Building LatestVersionActivity shows the update dialog; while the app is not below the
        // minimum, its negative button reads remind_me_later.
        Robolectric.buildActivity(LatestVersionActivity.class, prompt).setup().get();
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.remind_me_later),
                later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(welcome.isFinishing());
        // "later": the prompt closes and the start goes on with the disclaimer
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pausing and resuming the welcome screen lets it carry on after the prompt, and the
        // disclaimer dialog appears as on a normal first launch.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cb_agreement) != null);

        // support_min_version 2 puts the app below the minimum, so the same dialog's negative
        // button becomes logout_app, and tapping it finishes the welcome screen.
        version.addProperty("support_min_version", 2);
        WelcomeActivity forced = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Robolectric.buildActivity(LatestVersionActivity.class, shadowOf(forced).getNextStartedActivity()).setup().get();
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.logout_app),
                close.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forced.isFinishing());
    }

    /** Waits out the welcome screen's delay and the background sign-in; the next screen it starts. */
    private static Intent nextStarted(Activity activity) throws Exception {
        // Up to 200 rounds, each advancing the main looper by 100 ms of simulated time and then
        // sleeping 10 ms of real time for background threads; if nothing was started by then, the
        // AssertionError fails the test.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent queued, so getNextStartedActivity returns that same intent
            // and consumes it only once it is found.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    /**
     * Depth-first search of the view tree for the first WebView, returning null if there is none;
     * it reaches the OP page's web view from the window's decor view.
     */
    private static WebView find(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The loop condition both checks that v is a ViewGroup and bounds i, so a leaf view ends
        // the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Plays the browser on the OP login page: posts the form, hands its redirect to the web view. */
    private static void signInOnPage(OPWebActivity web, String account, String password) throws Exception {
        WebView view = find(web.getWindow().getDecorView());
        // The URL the web view last loaded is the login page, and the form is posted straight to
        // it with HttpURLConnection.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the redirect's Location header can still be read below.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream os = post.getOutputStream()) {
            // The body is a form with account and password as key=value pairs joined by &.
            os.write(("account=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // The redirect target is passed to the web view's client as if the page had navigated
        // there; callers then wait for OPWebActivity to finish.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, post.getHeaderField("Location"));
    }
}
