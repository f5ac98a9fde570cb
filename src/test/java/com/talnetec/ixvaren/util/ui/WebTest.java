package com.talnetec.ixvaren.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.ixvaren.ui.message.osr.OneStepRelationMessageListActivity;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import wendu.dsbridge.DWebView;

/** P10: web pages and web apps, and what their pages call on the app's bridges. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private StubServer server;
    private String page;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
        page = server.base() + "talnetec/webscan/page";
    }

    private static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static String startedClass(Activity from) {
        return next(from).getComponent().getClassName();
    }

    private static DWebView webView(Activity act) {
        return (DWebView) act.findViewById(R.id.webview);
    }

    private static WebActivity.WebAppInterface nativePage(Activity act) {
        return (WebActivity.WebAppInterface) shadowOf(webView(act)).getJavascriptInterface("nativePageListener");
    }

    /** The page calls a dsbridge API: "namespace.method" with its data, answered to window.cb. */
    private static String ds(Activity act, String method, String data) throws Exception {
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView(act)).getJavascriptInterface("_dsbridge");
        webView(act).evaluateJavascript("0", null);
        bridge.call(method, "{\"data\":" + data + ",\"_dscbstub\":\"cb\"}");
        TestSupport.waitFor(() -> !"0".equals(shadowOf(webView(act)).getLastEvaluatedJavascript()));
        return shadowOf(webView(act)).getLastEvaluatedJavascript();
    }

    @Test
    public void aWebAppFromTheAppGridCallsTheNativeBridge() throws Exception {
        ZyApp app = new Gson().fromJson("{\"id\":\"7\",\"name\":\"测试应用\",\"type\":3,\"url\":\"" + page + "\"}",
                ZyApp.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        app.onClickApp(home);
        WebAppActivity act = Robolectric.buildActivity(WebAppActivity.class, next(home)).setup().get();

        assertEquals(page, shadowOf(webView(act)).getLastLoadedUrl());
        assertEquals("7", shadowOf(webView(act)).getLastAdditionalHttpHeaders().get("app-id"));
        assertTrue(CookieManager.getInstance().getCookie(page).contains("Arcshare/uid=think%3A%5B%221%22%5D"));

        assertEquals(1, new Gson().fromJson(nativePage(act).getUserInfo(), com.talnetec.ixvaren.model.User.class).getId());
        nativePage(act).openScan("onScan");
        assertEquals("openScan", next(act).getStringExtra("action_id"));
        EventBus.getDefault().post(new HandleScanResultEvent("openScan", "扫到的'码"));
        assertEquals("javascript:onScan(\"扫到的\\u0027码\")", shadowOf(webView(act)).getLastLoadedUrl());
        nativePage(act).close();
        assertTrue(act.isFinishing());
    }

    @Test
    public void eachNativePageMethodOpensItsScreen() throws Exception {
        WebActivity act = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", page).putExtra("title", "测试")).setup().get();
        WebActivity.WebAppInterface js = nativePage(act);
        // the page has loaded: the app's script makes its pictures open in the image browser
        shadowOf(webView(act)).getWebViewClient().onPageFinished(webView(act), page);
        String script = shadowOf(webView(act)).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:(function(){var host=\"" + server.base())
                && script.contains("onPageEventListener.displayImage("));
        // a captioned picture tapped, then paged to one without a caption: no caption is left under it
        String[] pictures = {server.base() + "a.png", server.base() + "b.png"};
        ((WebActivity.ImageJavascriptInterface) shadowOf(webView(act)).getJavascriptInterface("onPageEventListener"))
                .displayImage(pictures[0], pictures, new String[]{"校门", ""});
        Robolectric.setupContentProvider(PicassoProvider.class); // as the system creates the library's provider
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, next(act)).setup().get();
        TextView caption = (TextView) browser.findViewById(R.id.tv_dese);
        assertEquals("校门", caption.getText().toString());
        ((ViewPager) browser.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("", caption.getText().toString());

        js.messageTo("1", "张三");
        assertEquals(act.getString(R.string.can_not_send_msg_to_yourself), ShadowToast.getTextOfLatestToast());
        js.messageTo("2", "李四");
        assertEquals(PersonalLetterListActivity.class.getName(), startedClass(act));
        js.consultOnline("{\"open_type\":1,\"consult_type\":\"one_step_relation\",\"id\":\"1\",\"name\":\"教务处\"}");
        assertEquals(OneStepRelationMessageListActivity.class.getName(), startedClass(act));
        // the page's bridge runs on a thread of its own: the web view loads the address on the main thread
        String shown = shadowOf(webView(act)).getLastLoadedUrl();
        Thread bridge = new Thread(() -> js.consultOnline("{\"open_type\":0,\"web_url\":\"" + page + "?a=1\"}"));
        bridge.start();
        bridge.join();
        assertEquals(shown, shadowOf(webView(act)).getLastLoadedUrl());
        TestSupport.waitFor(() -> (page + "?a=1").equals(shadowOf(webView(act)).getLastLoadedUrl()));
        js.openTimetable("T01", 1);
        assertEquals("T01", next(act).getStringExtra("staff_code"));
        js.playVideo("http://127.0.0.1:18080/talnetec/video/a.mp4");
        assertEquals(PlayVideoActivity.class.getName(), startedClass(act));
        js.openDocument(server.base() + "talnetec/doc/说明.pdf", "说明.pdf");
        assertEquals(WebActivity.class.getName(), startedClass(act));
        js.openZyScanForDangJian();
        Intent scan = next(act);
        assertEquals(ZXingScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("openZyScanForDangJian", scan.getStringExtra("action_id"));
        js.addContacts("{\"name\":\"李四\",\"mobile\":\"13800000002\"}");
        Intent contact = next(act);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("13800000002", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

        Logouts logouts = new Logouts();
        EventBus.getDefault().register(logouts);
        js.logout();
        assertEquals(1, logouts.count);
        assertTrue(act.isFinishing());
    }

    @Test
    public void onlyPagesOfTheAppsServerGetThePassword() throws Exception {
        AppLocalCache.savePassword("123456"); // as the sign-in screen keeps it
        WebActivity act = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", page)).setup().get();
        assertEquals("123456", nativePage(act).getPassword());
        // a link of the page leads to another site
        nativePage(act).consultOnline("{\"open_type\":0,\"web_url\":\"http://www.example.com/\"}");
        TestSupport.waitFor(() -> "http://www.example.com/".equals(shadowOf(webView(act)).getLastLoadedUrl()));
        assertNull(nativePage(act).getUserInfo());
        assertNull(nativePage(act).getPassword());
    }

    @Test
    public void thePageGetsTheLocationItAsksFor() throws Exception {
        WebActivity act = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", page)).setup().get();
        assertTrue(!nativePage(act).getLocation("onLocation"));

        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.25);
        shadowOf(lm).simulateLocation(here);
        assertTrue(nativePage(act).getLocation("onLocation"));
        TestSupport.waitFor(() -> String.valueOf(shadowOf(webView(act)).getLastLoadedUrl()).startsWith("javascript:onLocation("));
        String js = shadowOf(webView(act)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onLocation('") && js.contains("\"latitude\":\"30.5\"")
                && js.contains("\"longitude\":\"114.25\""));
        // a party-building check-in scan goes back with the place it was made
        EventBus.getDefault().post(new HandleScanResultEvent("openZyScanForDangJian", "DJ1"));
        js = shadowOf(webView(act)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:handleScanResult('") && js.contains("\"qrCode\":\"DJ1\"")
                && js.contains("\"latitude\":\"30.5\""));
    }

    public static class Logouts {
        int count;

        @Subscribe
        public void on(OnPostLogoutEvent e) {
            count++;
        }
    }

    @Test
    public void eachDsbridgeApiAnswersThePage() throws Exception {
        WebActivity act = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", page).putExtra("web_dsbridge_need_header", true)).setup().get();
        // the page is opened with a one-time code that tells the web app who the user is
        TestSupport.waitFor(() -> page.equals(shadowOf(webView(act)).getLastLoadedUrl()));
        String code = shadowOf(webView(act)).getLastAdditionalHttpHeaders().get("Ixvaren-Auth-Code");
        assertEquals(1, server.store.find("auth_codes", "code", code).get("user_id").getAsInt());

        String noncestr = "abc", timestamp = "1700000000";
        String sign = sha1("noncestr=" + noncestr + "&timestamp=" + timestamp + "&url=" + page + "&secret=demo_secret");
        String config = "{\"org_id\":1,\"client_id\":\"demo_webapp\",\"noncestr\":\"abc\",\"timestamp\":\"1700000000\","
                + "\"url\":\"" + page + "\",\"type\":\"web\",\"signature\":\"";
        assertTrue(ds(act, "config", config + sign + "\"}").contains("\"data\":\"官方组织\""));
        assertTrue(ds(act, "config", config + "bad\"}").contains("签名校验失败"));

        String auth = ds(act, "requestAuthCode", "{}");
        assertTrue(auth, auth.contains("\"code\":1"));
        assertEquals(2, server.store.table("auth_codes").size());
        assertTrue(ds(act, "user.getUserInfo", "{}").contains("\"id\":1"));
        server.store.find("users", "id", 1).addProperty("truename", "张老师");
        assertTrue(ds(act, "user.refreshUserInfo", "{}").contains("\"code\":1"));
        assertEquals("张老师", App.getCurrentUser().getUserName());

        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView(act)).getJavascriptInterface("_dsbridge");
        bridge.call("scan", "{\"data\":{},\"_dscbstub\":\"cb\"}");
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        String actionId = next(act).getStringExtra("action_id");
        EventBus.getDefault().post(new HandleScanResultEvent(actionId, "ZY123"));
        TestSupport.waitFor(() -> String.valueOf(shadowOf(webView(act)).getLastEvaluatedJavascript()).contains("ZY123"));
        assertTrue(shadowOf(webView(act)).getLastEvaluatedJavascript().contains("\"code\":1"));

        Logouts logouts = new Logouts();
        EventBus.getDefault().register(logouts);
        bridge.call("logout", "{\"data\":{}}");
        assertEquals(1, logouts.count);
        bridge.call("closeWebview", "{\"data\":{}}");
        TestSupport.waitFor(act::isFinishing);
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
