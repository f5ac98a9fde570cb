/*
 * Exercises the meetings app from its list, which setUp opens through app 7's click handler before
 * waiting for the first load to finish. One test chats in a meeting with text and a picture, joins
 * it, and checks the stored state, the list row and the joined-only category. Another declines a
 * meeting with a chosen reason and a required remark. The third checks the sign-in page's links
 * against the web screen's JavaScript interface, turns notifications off and signs a member in. As
 * the asserted states show, row 0 is meeting 2 and row 1 is meeting 1.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.ui.web.NewWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** C7: the meetings app: list, a meeting's chat, join one, decline another with a reason. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    private MeetingListActivity list;
    /**
     * The list view has a header, so its rows are always read through adapter().
     */
    private ListView lv;
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.reset().store;
        TestSupport.signIn("zhangsan");
        // the app grid's "会议" app opens the list
        ZyApp app = new com.google.gson.Gson().fromJson(store.byId("apps", 7), ZyApp.class);
        android.app.Activity grid = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.onClickApp(grid);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        list = Robolectric.buildActivity(MeetingListActivity.class, intent).setup().get();
        lv = (ListView) list.findViewById(R.id.mlv_serving);
        // The wait needs rows and also the refresh flag cleared, so later reads do not race a
        // reload that replaces the rows.
        TestSupport.waitFor(() -> adapter().getCount() > 0 && !((MeetingListView) lv).isRefreshOrLoading());
    }

    @Test
    public void chatsInAMeetingAndJoinsIt() throws Exception {
        assertEquals("网络中心例会", row(0, R.id.tv_name));
        assertEquals("期末教学工作会议", row(1, R.id.tv_name));
        MeetingMessageActivity1 chat = open(1);
        ListView messages = (ListView) chat.findViewById(R.id.lv_mm);
        // This is the one message that meeting 1 already holds.
        TestSupport.waitFor(() -> messages.getCount() == 1);

        chat.findViewById(R.id.rl_opreation_mode_switcher).performClick();
        ((EditText) chat.findViewById(R.id.et_content)).setText("收到，准时参加");
        chat.findViewById(R.id.btn_send).performClick();
        // The new row's send-status view stops being visible once the send completes, so all three
        // conditions together mean the message is stored and shown as sent.
        TestSupport.waitFor(() -> store.table("meeting_messages").size() == 2 && messages.getCount() == 2
                && messages.getAdapter().getView(1, null, messages).findViewById(R.id.tv_send_status).getVisibility() != android.view.View.VISIBLE);
        assertEquals("收到，准时参加", store.byId("meeting_messages", 2).get("content").getAsString());

        // a picture from the keyboard's "more" panel
        chat.findViewById(R.id.iv_more).performClick();
        ((android.view.ViewGroup) chat.findViewById(R.id.ll_more)).getChildAt(0).performClick();
        // The picker's requester_id is echoed in the multiple-image event so that the selection is
        // posted for this chat.
        long requester = shadowOf(chat).getNextStartedActivity().getLongExtra("requester_id", 0);
        java.util.ArrayList<cn.ixvaren.android.utils.image.select.IImage> images = new java.util.ArrayList<>();
        images.add(new cn.ixvaren.android.utils.image.select.impl.LocalImage(image().getAbsolutePath()));
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent(requester, images));
        TestSupport.waitFor(() -> store.table("meeting_messages").size() == 3 && messages.getCount() == 3);
        // The third message's type_data holds a single entry for the one picture.
        assertEquals(1, store.byId("meeting_messages", 3).getAsJsonArray("type_data").size());

        chat.findViewById(R.id.ll_join).performClick();
        TestSupport.waitFor(() -> chat.getString(R.string.already_join).equals(
                ((TextView) chat.findViewById(R.id.tv_join)).getText().toString()));
        // zhangsan's stored state for meeting 1 now marks him as joined.
        assertEquals(1, state(1).get("is_join_in").getAsInt());
        // the list shows the new state
        assertEquals(list.getString(R.string.already_join), row(1, R.id.tv_state));
        // the "参加的" category lists only that meeting
        list.findViewById(R.id.header_center).performClick();
        // The header opens a category popup, and the view tagged 4 in it is the item that is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(4).performClick();
        // After the category switch the list reloads, so the wait again covers both the count and
        // the loading flag.
        TestSupport.waitFor(() -> adapter().getCount() == 1 && !((MeetingListView) lv).isRefreshOrLoading());
        assertEquals("期末教学工作会议", row(0, R.id.tv_name));
    }

    @Test
    public void declinesWithAReasonAndARemark() throws Exception {
        MeetingMessageActivity1 chat = open(0);
        chat.findViewById(R.id.ll_unjoin).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Picking item 1 of the reason list opens a second dialog for the remark, which becomes
        // the latest alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
        // an empty remark keeps the dialog open
        remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(remark.isShowing());
        ((EditText) remark.findViewById(R.id.edt_reason)).setText("在外地开会");
        remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> chat.getString(R.string.already_unjoin).equals(
                ((TextView) chat.findViewById(R.id.tv_unjoin)).getText().toString()));
        // The state of meeting 2 records the decline, the remark as the reason, and a no_sign_in
        // value that comes from the chosen item.
        JsonObject st = state(2);
        assertEquals(2, st.get("is_join_in").getAsInt());
        assertEquals("在外地开会", st.get("reason").getAsString());
        assertEquals("leave", st.get("no_sign_in").getAsString());
    }

    @Test
    public void makerSignsAMemberInAndMutesTheMeeting() throws Exception {
        MeetingMessageActivity1 chat = open(1);
        // 签到统计: a page whose links call the web screen's sign-in actions
        chat.findViewById(R.id.ll_sign_statics).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        NewWebActivity web = Robolectric.buildActivity(NewWebActivity.class, page).setup().get();
        // The object the web screen registered under the name nativePageListener is fetched so
        // that its methods can be checked.
        Object js = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getJavascriptInterface("nativePageListener");
        // The page is fetched from its url extra so that its links can be read directly.
        String html = new String(new java.net.URL(page.getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("javascript:nativePageListener\\.(\\w+)\\(").matcher(html);
        java.util.List<String> calls = new java.util.ArrayList<>();
        while (link.find()) {
            // A name counts only if the interface's class has a public method by that name
            // annotated @JavascriptInterface, since WebView exposes only annotated methods to
            // JavaScript; overloads would add the name more than once.
            for (java.lang.reflect.Method m : js.getClass().getMethods()) {
                if (m.getName().equals(link.group(1)) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    calls.add(m.getName());
                }
            }
        }
        // The calls are listed in the order the links appear in the page.
        assertEquals("[getLocation, startScanBluetooth, openFaceDetect]", calls.toString());

        // the maker's detail: new-message switch off
        chat.findViewById(R.id.header_right).performClick();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ((android.widget.CompoundButton) detail.findViewById(R.id.switch_new_pl_notice)).setChecked(false);
        // Turning the switch off stores the notification flag as false for meeting 1.
        assertTrue(!com.talnetec.ixvaren.local.AppLocalCache.getMeetingIfNotify(1));

        // The statistics screen is built directly, carrying the meeting extra copied from the
        // chat's intent.
        MeetingSignStaticsActivity stats = Robolectric.buildActivity(MeetingSignStaticsActivity.class,
                new Intent(chat, MeetingSignStaticsActivity.class).putExtra("meeting", chat.getIntent()
                        .getSerializableExtra("meeting"))).setup().get();
        ListView members = (ListView) stats.findViewById(R.id.lv_member_list);
        // The adapter is set only once member data has loaded.
        TestSupport.waitFor(() -> members.getAdapter() != null);
        // The summary is formatted from three counts. Signing one member in moves it from 3, 0, 3
        // to 3, 1, 2.
        assertEquals(stats.getString(R.string.sign_info, 3, 0, 3),
                ((TextView) stats.findViewById(R.id.tv_sign_info)).getText().toString());
        int row = members.getCount() - 1; // the last member row (rows of a letter follow its header)
        members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
        // Choosing item 0 and confirming signs that member in.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> stats.getString(R.string.sign_info, 3, 1, 2).equals(
                ((TextView) stats.findViewById(R.id.tv_sign_info)).getText().toString()));
    }

    /**
     * Writes an 8×8 PNG named a.png into the cache directory, replacing it on each call, and
     * returns the file.
     */
    private static java.io.File image() throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Clicks a data row of the list and builds the chat screen from the intent that click started.
     */
    private MeetingMessageActivity1 open(int position) {
        adapter().getView(position, null, lv).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MeetingMessageActivity1.class, intent).setup().get();
    }

    private String row(int position, int id) {
        return ((TextView) adapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private ListAdapter adapter() {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }


    /** zhangsan's state in the meeting */
    private JsonObject state(int meetingId) {
        // Scans meeting_states while holding the store's monitor for the row with this serviceid
        // and uid 1. It returns null when there is none, so callers then fail on their first get.
        synchronized (store) {
            for (JsonElement e : store.table("meeting_states")) {
                JsonObject st = e.getAsJsonObject();
                if (st.get("serviceid").getAsInt() == meetingId && st.get("uid").getAsInt() == 1) {
                    return st;
                }
            }
            return null;
        }
    }
}
