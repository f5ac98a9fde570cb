/*
 * Drives CloudFileActivity with Robolectric against a freshly reset StubServer, signed in as
 * zhangsan. The activity shows each folder as a fragment: list reads the top fragment's ListView,
 * while rows, names and row read its data and laid-out rows. The first test browses, searches,
 * opens a document and a picture, shares a file to a letter and to the feed, then signs in as lisi
 * and opens user 1's disk from that user's page. The second test gathers the selection events
 * posted on EventBus after selecting files across folders, then revokes tokens and checks that
 * opening a file is refused.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.home.OrganizationSelectActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.my.UserInfoActivity;
import com.talnetec.ixvaren.util.ui.WebActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The cloud disk (job P1) against the stand-in server: folders, search, opening a document and a
 * picture, sharing to a letter and to the feed, selecting files for a weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {

    private StubServer server;
    /**
     * The activity under test; each call to open replaces it.
     */
    private CloudFileActivity disk;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    /**
     * Returns only when the top folder's list has at least one data row, so callers work on a
     * loaded folder.
     */
    private void open(Intent intent) throws Exception {
        disk = Robolectric.buildActivity(CloudFileActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> list() != null && list().getAdapter() != null && rows(list()).getCount() > 0);
    }

    /** The list of the folder shown on top */
    private ListView list() {
        // The last fragment in the manager is taken as the folder on top. While its view is not
        // created yet the method returns null, which open's wait allows for.
        List<Fragment> fragments = disk.getSupportFragmentManager().getFragments();
        if (fragments.isEmpty() || fragments.get(fragments.size() - 1).getView() == null) {
            return null;
        }
        return (ListView) fragments.get(fragments.size() - 1).getView().findViewById(R.id.lv);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list()).getCount(); i++) {
            names.add(((CloudNode) rows(list()).getItem(i)).getName());
        }
        return names;
    }

    /** The row the list shows for that name (the list laid out tall enough for all its rows) */
    private View row(String name) {
        ListView lv = list();
        // Without a layout pass the ListView has no child views. A width of 1080 and a height of
        // 100000, both exact, make it create a child for every row.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 100000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_name);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (tv != null && name.contentEquals(tv.getText())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The list's own rows, without its pull-to-refresh header and footer */
    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private void back() {
        // onBackPressed leaves the current folder; idling the main looper runs the pending work so
        // that list then shows the parent folder.
        disk.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a page served by the StubServer as UTF-8 text.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void browseSearchOpenAndShare() throws Exception {
        open(AppTabTest.openHomeApp(server, "云盘"));
        // The root lists two folders followed by a file, in the order the adapter holds them.
        assertEquals("[照片, 教学资料, 课程安排.docx]", names().toString());

        // a folder, then a document in it: its preview page
        row("教学资料").performClick();
        // The subfolder loads asynchronously, so the test waits for one of its names.
        TestSupport.waitFor(() -> names().contains("习题集.txt"));
        row("高等数学讲义.pdf").performClick();
        TestSupport.waitFor(() -> shadowOf(disk).peekNextStartedActivity() != null);
        Intent preview = shadowOf(disk).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(fetch(preview.getStringExtra("url")).contains("第一章 函数与极限"));

        // back at the root, search: a picture opens from its download address
        back();
        disk.findViewById(R.id.ll_search).performClick();
        // Idling lets the search bar show before its text is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) disk.findViewById(R.id.edt_search)).setText("风景");
        disk.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> rows(list()).getCount() > 0);
        assertEquals("[校园风景.jpg]", names().toString());
        row("校园风景.jpg").performClick();
        TestSupport.waitFor(() -> shadowOf(disk).peekNextStartedActivity() != null);
        Intent picture = shadowOf(disk).getNextStartedActivity();
        assertEquals("校园风景.jpg", picture.getStringExtra("title"));
        assertTrue(picture.getStringExtra("url").contains("/clouddisk/download/?sk="));

        // long press selects a file; share it to a letter and to the feed
        back();
        row("课程安排.docx").performLongClick();
        assertEquals(View.VISIBLE, disk.findViewById(R.id.cd_toolbar).getVisibility());
        disk.findViewById(R.id.tv_ok).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor(() -> shadowOf(disk).peekNextStartedActivity() != null);
        Intent letter = shadowOf(disk).getNextStartedActivity();
        assertEquals(CreateMessageActivity.class.getName(), letter.getComponent().getClassName());
        // The share row stored on the server lists the node ids of the long-pressed file.
        JsonElement shared = server.store.table("cd_shares").get(0).getAsJsonObject().get("node_ids");
        assertEquals("[3]", shared.toString());
        // Pulls the link out of the letter text; (?s) lets . match across newlines. If nothing
        // matches, replaceAll returns the text unchanged and fetch then fails.
        String page = fetch(letter.getStringExtra("key_string").replaceAll("(?s).*(http://\\S+).*", "$1"));
        assertTrue(page.contains("课程安排.docx"));

        disk.findViewById(R.id.tv_ok).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.waitFor(() -> shadowOf(disk).peekNextStartedActivity() != null);
        Intent feed = shadowOf(disk).getNextStartedActivity();
        assertEquals(OrganizationSelectActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(14, feed.getIntExtra("share_action_key", 0));

        // a student opens the teacher's courseware from the teacher's page: the teacher's files, not the student's
        TestSupport.signIn("lisi");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.KEY_USER_ID, 1)).setup().get();
        ViewGroup details = (ViewGroup) info.findViewById(R.id.ll_detail_info_container);
        // Each poll advances the main looper by 300 ms so that delayed posts run and fill the
        // detail rows.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return details.getChildCount() > 0;
        });
        details.getChildAt(0).performClick();
        // The first detail row opens user 1's disk, so the same root listing shows up for lisi.
        open(shadowOf(info).getNextStartedActivity());
        assertEquals("[照片, 教学资料, 课程安排.docx]", names().toString());
        // its files open (the teaching platform signed in first) after asking to download
        row("课程安排.docx").performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirming the download prompt leads to an ACTION_VIEW intent for the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(disk).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(disk).getNextStartedActivity().getAction());
    }

    /**
     * Filled by onSelected once the test registers with EventBus.
     */
    private final List<OnSelectedCloudFileOkEvent> selected = new ArrayList<>();

    /**
     * With the default posting thread mode, the event arrives while tv_ok's click is still
     * running, so the size can be checked right after the click.
     */
    @Subscribe
    public void onSelected(OnSelectedCloudFileOkEvent event) {
        selected.add(event);
    }

    @Test
    public void selectFilesForAWeiboAndAnExpiredSignIn() throws Exception {
        // A plain activity serves as the caller that starts the disk for selecting files.
        android.app.Activity weibo = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Request id 7 comes back in the event.
        CloudFileActivity.startForSelectFile(weibo, null, 7L);
        open(shadowOf(weibo).getNextStartedActivity());
        EventBus.getDefault().register(this);

        // One file is picked inside a subfolder and one at the root; after back the selection
        // still counts both.
        row("照片").performClick();
        TestSupport.waitFor(() -> names().contains("开学典礼.mp4"));
        row("开学典礼.mp4").performClick();
        back();
        row("课程安排.docx").performClick();
        // The OK label shows the number of selected files, here 2.
        assertEquals("确定(2)", ((TextView) disk.findViewById(R.id.tv_ok)).getText().toString());
        disk.findViewById(R.id.tv_ok).performClick();
        assertEquals(1, selected.size());
        assertEquals(7L, selected.get(0).getRequestId());
        assertEquals(2, selected.get(0).getSelectedCloudFileList().size());
        // After posting the selection, the disk finishes.
        assertTrue(disk.isFinishing());

        // the cloud sign-in has expired: opening a file says so
        CloudFileActivity.startForShare(weibo);
        open(shadowOf(weibo).getNextStartedActivity());
        // Revokes the tokens in the store for id 1, so the disk's next request is refused as
        // expired.
        server.store.revokeTokens(1);
        row("课程安排.docx").performClick();
        TestSupport.waitFor(() -> disk.getString(R.string.auth_expire).equals(ShadowToast.getTextOfLatestToast()));
        // The refused file opens nothing.
        assertEquals(null, shadowOf(disk).getNextStartedActivity());
    }
}
