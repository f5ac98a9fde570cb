/*
 * Drives the My tab and the screens it opens under Robolectric, against the server returned by
 * TestSupport.reset, whose store the checks read and edit directly. Each test signs in as
 * zhangsan, user 1. Most tests build MainActivity, open the tab with openMyTab, and step from
 * screen to screen by taking each started intent with next. Server state is checked through store
 * rows and tables. App state is checked through the local follow list, App's current user and the
 * views' adapters, with helpers that skip list headers and footers. One test posts the
 * mobile-binding web page's form with HttpURLConnection, as a browser would.
 */
package com.talnetec.ixvaren.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.api.biz.TerminalBiz;
import com.talnetec.ixvaren.local.data.FollowedUserDao;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.my.notification.NotificationActivity;
import com.talnetec.ixvaren.ui.my.setting.AboutActivity;
import com.talnetec.ixvaren.ui.my.setting.FeedBackActivity;
import com.talnetec.ixvaren.ui.my.setting.ManageBlacklistActivity;
import com.talnetec.ixvaren.ui.my.setting.MySettingActivity;
import com.talnetec.ixvaren.util.TerminalConfigUtil;
import com.talnetec.ixvaren.util.ui.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The My tab (jobs M1-M7) against the stand-in server: my page, my profile, another user's page,
 * weibos and favourites, followings and followers, notifications, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * The server from reset, whose store the tests read and modify.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        App.Logger.toast = null;
        TestSupport.signIn("zhangsan");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the screens' delayed first refresh (200 ms) run. */
    private static void idleDelayed() {
        // Idles 300 ms, 100 ms more than the delay, so the posted refresh has run by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // taken once; if nothing was started, the intent is null and getComponent fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class before building, so a wrong screen fails with a clear message.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list's rows (no header or footer), each as a view of its adapter. */
    private static View row(ListView lv, int index) {
        ListAdapter adapter = lv.getAdapter();
        // Offsets by the header count so index 0 is the first data row; with one header, row(lv,
        // 1) builds adapter position 2.
        int first = lv.getHeaderViewsCount();
        return adapter.getView(first + index, null, lv);
    }

    private static int rows(ListView lv) {
        // With an adapter count of 5, one header and one footer, this gives 3.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static boolean hasInt(JsonObject row, String field, int value) {
        // The field must be present, since a missing one gives null from getAsJsonArray and the
        // loop fails.
        for (JsonElement e : row.getAsJsonArray(field)) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private MyFragment openMyTab(MainActivity main) throws Exception {
        // Index 5 of the tab bar is the My tab; the idle lets its delayed first refresh run.
        main.getTabManager().getItemAt(5).performClick();
        idleDelayed();
        MyFragment my = null;
        // Keeps the last MyFragment among the added fragments; the assert fails if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = (MyFragment) f;
            }
        }
        assertNotNull(my);
        final View tab = my.getView();
        // A follower count of 2 shows the first refresh has filled the page; the callers read
        // other fields only after this.
        TestSupport.waitFor(() -> "2".equals(text(tab, R.id.tv_follower_count)));
        return my;
    }

    @Test
    public void myPageRefreshesAndOpensItsEntries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openMyTab(main);
        View tab = my.getView();
        assertEquals("张三", text(tab, R.id.tv_name));
        assertEquals("好好学习", text(tab, R.id.tv_summary));
        // The page shows one user followed.
        assertEquals("1", text(tab, R.id.tv_followed_count));

        // changed elsewhere, seen after a pull
        server.store.byId("users", 1).addProperty("mood", "天天向上");
        ((PullToRefreshScrollView) tab.findViewById(R.id.pull_refresh_scrollview)).setRefreshingFromStart();
        TestSupport.waitFor(() -> "天天向上".equals(text(tab, R.id.tv_summary)));

        tab.findViewById(R.id.tv_portrait).performClick();
        MyPortraitActivity portrait = next(main, MyPortraitActivity.class);
        // The portrait screen has its picture set by the time setup returns.
        assertNotNull(((ImageView) portrait.findViewById(R.id.iv_myportrait)).getDrawable());

        tab.findViewById(R.id.iv_qr).performClick();
        MyQRActivity qr = next(main, MyQRActivity.class);
        assertEquals("张三", text(qr, R.id.tv_name));
        // The QR image is made after the screen opens, so it is waited for.
        TestSupport.waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable() != null);
    }

    @Test
    public void editedProfileAndAvatarAreKeptAfterARestart() throws Exception {
        // the profile items the server lists come with an account sign-in (BindingAccountActivity)
        TerminalConfigUtil.saveTerminalConfig(TerminalBiz.getTerminalConfig(App.getToken()));
        // The terminal config is saved before MainActivity is built, so the detail screen can
        // build its rows from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMyTab(main).getView().findViewById(R.id.ll_header).performClick();
        MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
        // The name and signature rows have the fixed ids id1 and id2; the email row is found by
        // its label below.
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_info_item_container);

        rows.findViewById(R.id.id1).performClick();
        MyNameSettingActivity name = next(detail, MyNameSettingActivity.class);
        ((TextView) name.findViewById(R.id.edt_my_name)).setText("张老师");
        name.findViewById(R.id.header_right).performClick();
        // The screen finishing marks the save; the detail row shows the new value without being
        // reopened.
        TestSupport.waitFor(name::isFinishing);
        assertEquals("张老师", text(rows.findViewById(R.id.id1), R.id.tv_value));

        rows.findViewById(R.id.id2).performClick();
        MySignSettingActivity sign = next(detail, MySignSettingActivity.class);
        ((TextView) sign.findViewById(R.id.edt_my_sign)).setText("学而不厌");
        sign.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(sign::isFinishing);

        View emailRow = null;
        // The loop keeps the last row labelled with the email text; if none carries that label,
        // emailRow stays null and the click fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.tv_label) != null
                    && "邮箱".equals(text(rows.getChildAt(i), R.id.tv_label))) {
                emailRow = rows.getChildAt(i);
            }
        }
        emailRow.performClick();
        Intent emailIntent = shadowOf(detail).getNextStartedActivity();
        MyEmailSettingActivity email = Robolectric.buildActivity(MyEmailSettingActivity.class, emailIntent).setup().get();
        assertEquals("zhangsan@example.com", text(email, R.id.edt_my_email));
        ((TextView) email.findViewById(R.id.edt_my_email)).setText("zhang@school.edu");
        // The email screen is finished by hand and its result handed to the detail with
        // receiveResult, because activities built separately do not pass results to each other.
        email.finish();
        shadowOf(detail).receiveResult(emailIntent, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        final View saved = emailRow;
        TestSupport.waitFor(() -> saved.getParent() == null); // the rows are rebuilt once it is saved
        JsonObject row = server.store.byId("users", 1);
        assertEquals("zhang@school.edu", row.get("email").getAsString());

        // The photo row starts a picker carrying a requester_id extra; the picked image is
        // delivered later as an event with that same id.
        detail.findViewById(R.id.my_photo_ll).performClick();
        long requesterId = shadowOf(detail).getNextStartedActivity().getLongExtra("requester_id", 0);
        File picture = new File(detail.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80x80 JPEG at quality 90 in the cache dir gives the upload a real image file.
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String oldFace = App.getCurrentUser().getFace();
        // The event is posted on the default EventBus and matched to the detail screen by
        // requesterId.
        EventBus.getDefault().post(new OnSelectImageSingleEvent(requesterId, new LocalImage(picture.getAbsolutePath())));
        // The face changes once the upload is done, and it must then equal the server row's face
        // field.
        TestSupport.waitFor(() -> !oldFace.equals(App.getCurrentUser().getFace()));
        assertEquals(row.get("face").getAsString(), App.getCurrentUser().getFace());

        // the name others see changes; the account it signs in with stays
        assertEquals("张老师", row.get("truename").getAsString());
        assertEquals("zhangsan", row.get("username").getAsString());
        assertEquals("学而不厌", row.get("mood").getAsString());
        // a new process reads the signed-in user back from the database
        Field current = App.class.getDeclaredField("mCurrentUser");
        current.setAccessible(true);
        current.set(null, null);
        User user = App.getCurrentUser();
        // getUserName gives the display name, the server's truename, and not the sign-in username.
        assertEquals("张老师", user.getUserName());
        assertEquals("学而不厌", user.getMood());
        assertEquals("zhang@school.edu", user.getEmail());
        assertEquals(row.get("face").getAsString(), user.getFace());
    }

    @Test
    public void mobileRowChangesTheMobileOnTheOpPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMyTab(main).getView().findViewById(R.id.ll_header).performClick();
        MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
        // Row id3 opens a WebActivity rather than a native edit screen.
        detail.findViewById(R.id.ll_info_item_container).findViewById(R.id.id3).performClick();
        WebActivity web = next(detail, WebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // Expected to be exactly the base plus this path.
        assertEquals(server.base() + "op//auth/user/bind_mobile", url);

        // the browser: the page with the headers the app sent, then its form posted back
        String page = http(url, shadowOf(view).getLastAdditionalHttpHeaders(), null);
        // The GET, with the headers the app sent, returns a form with a hidden access_token; the
        // regex takes its value, and the assert prints the page if it is missing.
        Matcher token = Pattern.compile("name=\"access_token\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, token.find());
        // The token is URL-encoded because it goes into a form body.
        String form = "access_token=" + URLEncoder.encode(token.group(1), "UTF-8") + "&mobile=13900000001";
        // The send action makes the server store a code for this number.
        assertTrue(http(url, null, form + "&action=send").contains("验证码已发送"));
        String code = null;
        // Reads the code from the server's verify_codes rows for this number; the last match wins.
        for (JsonElement e : server.store.table("verify_codes")) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals("13900000001")) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        // Picks six digits that differ from the real code: 000000, or 111111 when the real code is
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertTrue(http(url, null, form + "&verify=" + wrong + "&action=bind").contains("验证码错误"));
        // A wrong code leaves the stored mobile unchanged.
        assertEquals("13800000001", server.store.byId("users", 1).get("mobile").getAsString());
        assertTrue(http(url, null, form + "&verify=" + code + "&action=bind").contains("手机号已修改"));
        assertEquals("13900000001", server.store.byId("users", 1).get("mobile").getAsString());
    }

    /** The page's answer to a GET with these headers, or to a POST of this form. */
    private static String http(String url, Map<String, String> headers, String form) throws Exception {
        // With form null this sends a GET, with the given headers if any; with a form it sends a
        // UTF-8 url-encoded POST. The body is read whole as UTF-8, and a non-2xx answer makes
        // getInputStream throw, so an error page fails the test. The connection is closed either
        // way.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void anotherUsersPageFollowsBlacklistsCallsAndWrites() throws Exception {
        // Opens user 3 through the id extra.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.KEY_USER_ID, 3)).setup().get();
        // The idle lets the delayed first load run, and the name appearing shows it has returned.
        idleDelayed();
        TestSupport.waitFor(() -> "王五".equals(text(info, R.id.tv_name)));
        View follow = info.findViewById(R.id.iv_follow_state);
        assertEquals(View.VISIBLE, follow.getVisibility());

        // wangwu already follows zhangsan: following back makes it mutual
        follow.performClick();
        // The local follow list changing marks that the call finished; the server's rows then read
        // as eachfollow, and after the second click as unfollow.
        TestSupport.waitFor(() -> followedLocally(3));
        assertEquals("eachfollow", followState(1, 3));
        follow.performClick();
        TestSupport.waitFor(() -> !followedLocally(3));
        assertEquals("unfollow", followState(1, 3));

        info.findViewById(R.id.tv_blacklist).performClick();
        // The toast text marks the end of each blacklist call, after which the server's blacklists
        // table holds one row, and later none.
        TestSupport.waitFor(() -> "已添加到黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.table("blacklists").size());
        // The blacklist screen stays open while the user is removed, and its row count is checked
        // with no wait right after the removal's toast.
        ManageBlacklistActivity blacklist = Robolectric.buildActivity(ManageBlacklistActivity.class).setup().get();
        ListView lv = (ListView) blacklist.findViewById(R.id.lv);
        TestSupport.waitFor(() -> rows(lv) == 1);
        assertEquals("王五", text(row(lv, 0), R.id.tv_name));
        info.findViewById(R.id.tv_blacklist).performClick();
        TestSupport.waitFor(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store.table("blacklists").size());
        assertEquals(0, rows(lv));

        info.findViewById(R.id.tv_action_name).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        // The call intent dials the user's mobile with ACTION_CALL and a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());

        info.findViewById(R.id.header_right).performClick();
        Intent letter = shadowOf(info).getNextStartedActivity();
        // The letter screen is checked by class name string only, without being built.
        assertEquals("com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity", letter.getComponent().getClassName());
    }

    /** The app's own list of the users it follows (kept on each follow and unfollow). */
    private static boolean followedLocally(int uid) {
        // Scans the employees in FollowedUserDao for this id.
        for (Employee e : FollowedUserDao.getInstance().getEmployeeList()) {
            if (e.getId() == uid) {
                return true;
            }
        }
        return false;
    }

    private String followState(int uid, int fid) {
        boolean ab = false;
        boolean ba = false;
        for (JsonElement e : server.store.table("follows")) {
            JsonObject o = e.getAsJsonObject();
            // ab is true when uid follows fid, and ba when fid follows uid, over all rows of the
            // follows table.
            ab |= o.get("uid").getAsInt() == uid && o.get("fid").getAsInt() == fid;
            ba |= o.get("uid").getAsInt() == fid && o.get("fid").getAsInt() == uid;
        }
        // Without ab the result is unfollow whatever ba is; ab with ba gives eachfollow, and ab
        // alone gives havefollow. Rows 1 to 3 and 3 to 1 give eachfollow.
        return !ab ? "unfollow" : ba ? "eachfollow" : "havefollow";
    }

    @Test
    public void myWeibosAndFavourites() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openMyTab(main).getView();
        tab.findViewById(R.id.ll_weibo).performClick();
        UserWeiboActivity mine = next(main, UserWeiboActivity.class);
        assertEquals("我的微博", text(mine, R.id.header_center));
        UserWeiboListView lv = (UserWeiboListView) mine.findViewById(R.id.lv_user_weibo);
        int count = 0;
        // The expected count comes from the server's weibo rows with uid 1, so the check follows
        // whatever data the reset put there.
        for (JsonElement e : server.store.table("weibos")) {
            count += e.getAsJsonObject().get("uid").getAsInt() == 1 ? 1 : 0;
        }
        final int expected = count;
        // Waits for loading to stop as well as for the size, so a partial list is not taken as
        // final.
        TestSupport.waitFor(() -> !lv.isRefreshOrLoading() && lv.getListData().size() == expected);
        for (Object weibo : lv.getListData()) {
            // Every loaded weibo must belong to user 1.
            assertEquals(1, ((Weibo) weibo).getUid());
        }

        tab.findViewById(R.id.ll_favorite).performClick();
        FavoriteWeiboActivity favourites = next(main, FavoriteWeiboActivity.class);
        FavoriteWeiboListView fv = (FavoriteWeiboListView) favourites.findViewById(R.id.lv_favorite_weibo);
        // The favourites list holds one weibo, id 1.
        TestSupport.waitFor(() -> !fv.isRefreshOrLoading() && fv.getListData().size() == 1);
        assertEquals(1, ((Weibo) fv.getListData().get(0)).getWeiboId());
        // row skips the list's header, so this is the first favourite.
        assertEquals("大家好，新学期开始了 #开学季#", text(row(fv, 0), R.id.tv_weibo_content));
    }

    @Test
    public void followingsAndFollowersOpenTheirUsers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openMyTab(main).getView();
        tab.findViewById(R.id.ll_followed).performClick();
        FollowedActivity followed = next(main, FollowedActivity.class);
        ListView lvFollowed = (ListView) followed.findViewById(R.id.lv_followed_user);
        // One followed user and two followers, counted without headers or footers.
        TestSupport.waitFor(() -> rows(lvFollowed) == 1);
        assertEquals("李四", text(row(lvFollowed, 0), R.id.tv_name));

        tab.findViewById(R.id.ll_follower).performClick();
        FollowerActivity follower = next(main, FollowerActivity.class);
        ListView lvFollower = (ListView) follower.findViewById(R.id.lv_follower_user);
        TestSupport.waitFor(() -> rows(lvFollower) == 2);
        assertEquals("王五", text(row(lvFollower, 1), R.id.tv_name));

        // with the web contacts, a user opens on the OP platform's profile page
        row(lvFollower, 1).performClick();
        // peek leaves the intent in place, so the following getNextStartedActivity can still read
        // its url extra.
        TestSupport.waitFor(() -> shadowOf(follower).peekNextStartedActivity() != null);
        assertEquals(server.base() + "op/user/info/3", shadowOf(follower).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void notificationsAgreeOneApplicationAndDeclineAnother() throws Exception {
        // a meeting answer's receipt goes to the maker's notice centre, not among these notices
        com.talnetec.ixvaren.api.biz.MeetingBiz.join(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout items = (LinearLayout) openMyTab(main).getView().findViewById(R.id.ll_container);
        // The notification entry is found by its item name among the container's children, and
        // every matching child is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("通知".equals(text(items.getChildAt(i), R.id.tv_item_name))) {
                items.getChildAt(i).performClick();
            }
        }
        NotificationActivity notices = next(main, NotificationActivity.class);
        ListView lv = (ListView) notices.findViewById(R.id.lv_notice);
        // The count includes the heading at row 0, so 3 is the heading plus two applications.
        TestSupport.waitFor(() -> rows(lv) == 3);
        assertEquals("系统通知", text(row(lv, 0), R.id.tv_label));
        assertEquals("王五申请加入计算机学院学生会", text(row(lv, 1), R.id.tv_title));

        row(lv, 1).performClick();
        // Dialog item 0 agrees: user 3 is added to group 1's member_ids, and the list drops to 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor(() -> rows(lv) == 2);
        assertTrue(hasInt(server.store.byId("groups", 1), "member_ids", 3));

        assertEquals("李四申请加入计算机学院学生会", text(row(lv, 1), R.id.tv_title));
        row(lv, 1).performClick();
        // Dialog item 1 declines the second application; user 2 is not added.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // none left: no heading, the empty text instead
        TestSupport.waitFor(() -> rows(lv) == 0);
        // With no notices left, the heading goes too, and the empty text shows.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.tv_empty).getVisibility());
        assertFalse(hasInt(server.store.byId("groups", 1), "member_ids", 2));
        // Both answered notices are gone from the server's table.
        assertEquals(0, server.store.table("notices").size());
    }

    @Test
    public void settingsShowAboutAndSendFeedback() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMyTab(main).getView().findViewById(R.id.tv_settings).performClick();
        MySettingActivity settings = next(main, MySettingActivity.class);
        settings.findViewById(R.id.tv_about).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // Only the prefix is checked, since the version text follows it.
        assertTrue(text(about, R.id.tv_version).startsWith("当前版本："));
        // The QR image shows only after it is loaded, so its visibility is waited for.
        TestSupport.waitFor(() -> about.findViewById(R.id.iv_qr_image).getVisibility() == View.VISIBLE);

        settings.findViewById(R.id.tv_feedback).performClick();
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        ((TextView) feedback.findViewById(R.id.edt_feedback_content)).setText("希望增加夜间模式");
        // The counter shows the number of characters typed: this eight-character text gives 8.
        assertEquals("已输入8字", text(feedback, R.id.tv_left_words_num));
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        TestSupport.waitFor(feedback::isFinishing);
        // Reads the first feedback row and checks its content and that it came from uid 1.
        JsonObject row = server.store.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", row.get("content").getAsString());
        assertEquals(1, row.get("uid").getAsInt());

        settings.findViewById(R.id.tv_blacklist).performClick();
        // The blacklist entry is checked only by the class of the intent it starts.
        assertEquals(ManageBlacklistActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
