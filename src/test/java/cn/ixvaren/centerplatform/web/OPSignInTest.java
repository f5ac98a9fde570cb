/*
 * Runs OP sign-in from end to end under Robolectric. openLoginPage calls OPAuthService.auth from a
 * host activity and builds the OPWebActivity it asked for. submitLogin posts credentials to the
 * page over HTTP and returns the redirect address. The test then hands that address to the web
 * view client, just as the page's redirect would. Because the code is exchanged off the main
 * thread, await idles the main looper until the activity finishes or a toast appears. initSdk
 * resets the StubServer's store, points OPConfig at its op/ path with a handler that records
 * invalid-auth messages, and clears cached auth info, so each test starts signed out.
 */
package cn.ixvaren.centerplatform.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.exceptions.OPTokenException;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.talnetec.ixvaren.TestSupport;

import stubserver.StubServer;

/**
 * OP sign-in through the SDK against the stand-in server: the test plays the browser on the
 * login page, the SDK's web view client and scheme processor do the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OPSignInTest {

    /**
     * Static, but reassigned from TestSupport in every initSdk.
     */
    private static StubServer server;
    /**
     * Filled by the invalid-auth handler passed to OPConfig; each test instance gets a new list.
     */
    private final List<String> invalidAuthMessages = new ArrayList<>();

    @Before
    public void initSdk() throws Exception {
        server = TestSupport.server();
        server.store.reset();
        OPConfig.init(RuntimeEnvironment.getApplication(), "ixvaren_android", "secret",
                server.base() + "op/", msg -> invalidAuthMessages.add(msg));
        OPCacheUtil.clearAuthInfo();
    }

    @Test
    public void loginPageCodeBecomesCachedAuthInfo() throws Exception {
        OPWebActivity web = openLoginPage();
        WebView webView = web.webFragment.getWebView();
        // The login page address is whatever the web view loaded last.
        String redirect = submitLogin(shadowOf(webView).getLastLoadedUrl(), "zhangsan", "123456");

        // true means the client took over the redirect itself instead of letting the web view load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        // The activity finishing marks the end of the code exchange.
        await(web::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The auth_info extra carries the issued tokens; the server store maps the access token
        // back to the user who signed in.
        OPAuthInfo authInfo = (OPAuthInfo) shadowOf(web).getResultIntent().getSerializableExtra("auth_info");
        JsonObject user = server.store.userByToken(authInfo.getAccessToken());
        assertEquals("zhangsan", user.get("username").getAsString());
        assertEquals(authInfo.getAccessToken(), OPCacheUtil.getAuthInfo().getAccessToken());
    }

    @Test
    public void revokedTokenFailsOnlineCheckAndReportsInvalidAuth() throws Exception {
        OPWebActivity web = openLoginPage();
        WebView webView = web.webFragment.getWebView();
        // This account signs in by phone number; the store later resolves its token to a username.
        String redirect = submitLogin(shadowOf(webView).getLastLoadedUrl(), "13800000002", "123456");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        await(web::isFinishing);

        // A live token passes the online check without reporting invalid auth.
        OPAuthService.checkTokenOnline();
        assertTrue(invalidAuthMessages.isEmpty());

        JsonObject user = server.store.userByToken(OPCacheUtil.getAuthInfo().getAccessToken());
        assertEquals("lisi", user.get("username").getAsString());
        // Revoking the user's tokens on the server is what makes the next online check fail.
        server.store.revokeTokens(user.get("id").getAsInt());
        try {
            OPAuthService.checkTokenOnline();
            fail("a revoked token passed the online check");
        } catch (OPTokenException expected) {
        }
        // The failed check reports through the handler exactly once and also drops the cached auth
        // info.
        assertEquals(1, invalidAuthMessages.size());
        assertNull(OPCacheUtil.getAuthInfo());
    }

    @Test
    public void rejectedCodeKeepsLoginPageOpen() throws Exception {
        OPWebActivity web = openLoginPage();
        WebView webView = web.webFragment.getWebView();
        // The server does not know this code, so the client must show an error toast and keep the
        // page open.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "opauth://login_by_auth_code?code=unknown");
        // Waits for any toast to appear, then checks the text of the latest one.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("授权码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertNull(OPCacheUtil.getAuthInfo());
    }

    /** OPAuthService.auth as the app calls it, then the OPWebActivity it starts. */
    private OPWebActivity openLoginPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OPAuthService.auth(host, 1);
        // auth starts the web activity for a result; its intent is replayed into a
        // Robolectric-built OPWebActivity so the test holds that instance.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        OPWebActivity web = Robolectric.buildActivity(OPWebActivity.class, intent).setup().get();
        // The first page loaded must lie under the configured op/ base.
        assertTrue(shadowOf(web.webFragment.getWebView()).getLastLoadedUrl().startsWith(server.base() + "op/"));
        return web;
    }

    /** Posts the login form back to the page's address; returns where it redirects. */
    private static String submitLogin(String pageUrl, String account, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the Location header, which the web view client must
        // receive, stays readable.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = post.getOutputStream()) {
            // The values are joined without URL-encoding, so they must not contain '&', '=' or
            // other reserved characters.
            os.write(("account=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // A successful login answers with a 302 redirect; any other status fails the test.
        assertEquals(302, post.getResponseCode());
        String location = post.getHeaderField("Location");
        assertNotNull(location);
        return location;
    }

    /** Runs the main looper until the condition holds: the code exchange runs in the background. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 10-second cap stops a condition that never holds from hanging the test. await then
        // returns quietly, leaving the caller's assertions to report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs work posted to the main thread, and the 20ms sleep gives the background
            // exchange time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
