/*
 * Tests the notice-centre flow end to end under Robolectric. Another user's API call causes a
 * notice to be pushed, and the tests then look for it in the message tab, the notice list, the
 * search screen and the tab badge. Each test starts from a reset state with zhangsan signed in, a
 * built MainActivity and a running push service, and tearDown stops that service. The push arrives
 * asynchronously, so every check that depends on it goes through TestSupport.waitFor instead of
 * asserting at once.
 */
package com.talnetec.ixvaren.ui.message.notice_center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.message.OtherUser;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateNoticeCenterMessageEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** C11: a pushed notice (a member's answer to my meeting) shows in the notice centre and is found by search. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCenterTest {

    /**
     * Controller of the push service started in setUp; tearDown destroys it so it does not outlive
     * the test.
     */
    private ServiceController<IMService> im;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im = TestSupport.startPushService();
    }

    @After
    public void tearDown() {
        im.destroy();
    }

    @Test
    public void pushedNoticeIsListedAndFound() throws Exception {
        // User 2 declines meeting 1 and gives a reason; this server call is what makes a notice
        // reach the signed-in user.
        new OtherUser(2).callApi("Meeting", "unjoin", "serviceid", "1", "reason", "出差");
        // the message tab shows the notice centre with one unread notice
        ListView groups = (ListView) main.findViewById(R.id.lv_message_group);
        // Waits until the message tab holds exactly one group row whose unread count reads 1; the
        // row view is rebuilt from the adapter on every poll.
        TestSupport.waitFor(() -> groups.getCount() == 1 && "1".equals(text(groups.getAdapter().getView(0, null, groups),
                R.id.tv_new_count)));
        assertEquals("通知中心", text(groups.getAdapter().getView(0, null, groups), R.id.tv_title));
        // Robolectric does not launch the started activity by itself, so the intent recorded by
        // the shadow is used to build the notice list.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        NoticeCenterMessageListActivity act = Robolectric.buildActivity(NoticeCenterMessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) act.findViewById(R.id.lv);
        // The list has a header, so getAdapter returns a HeaderViewListAdapter; unwrapping it
        // gives counts and positions of notices only, with position 0 being the first notice.
        ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        View row = adapter.getView(0, null, lv);
        assertEquals("期末教学工作会议", text(row, R.id.tv_card_title));
        assertEquals("李四 不参加：出差", text(row, R.id.tv_card_msg));
        // Showing the list marks the notice read, so the stored unread count drops from 1 to 0.
        assertEquals(0, NoticeCenterMessageDao.getInstance().getUnreadCount());

        act.findViewById(R.id.header_right).performClick();
        // Search is checked twice: a term found in the notice's message text gives one result, and
        // a term absent from it gives none and must show the empty view.
        NoticeCenterMessageSearchActivity search = Robolectric.buildActivity(NoticeCenterMessageSearchActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        ListView results = (ListView) search.findViewById(R.id.lv);
        ((EditText) search.findViewById(R.id.edt_search)).setText("不参加");
        search.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> results.getCount() == 1);
        ((EditText) search.findViewById(R.id.edt_search)).setText("签到");
        search.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> results.getCount() == 0
                && search.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void draggingTheTabBadgeAwayReadsTheNotices() throws Exception {
        new OtherUser(2).callApi("Meeting", "unjoin", "serviceid", "1", "reason", "出差");
        TextView badge = (TextView) main.getTabManager().getItemAt(0).findViewById(R.id.tv_tab_new_count);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        // A press, a drag 500 pixels right and down, and a release on the badge; this drag-away
        // gesture must mark the notices read and hide the badge as INVISIBLE, not GONE.
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 500, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 500, 0));
        TestSupport.waitFor(() -> NoticeCenterMessageDao.getInstance().getUnreadCount() == 0
                && badge.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aNoticeUpdatedWhileShownKeepsItsOneRow() throws Exception {
        new OtherUser(2).callApi("Meeting", "unjoin", "serviceid", "1", "reason", "出差");
        // Waits until the notice is stored, then opens the list directly without going through the
        // message tab.
        TestSupport.waitFor(() -> NoticeCenterMessageDao.getInstance().getLatest() != null);
        NoticeCenterMessageListActivity act = Robolectric.buildActivity(NoticeCenterMessageListActivity.class).setup().get();
        ListView lv = (ListView) act.findViewById(R.id.lv);
        ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        // Re-posts the stored notice as an insert-or-update event; the list must update the
        // existing row, so the count is still 1 when checked right after the post, without
        // waiting.
        EventBus.getDefault().post(new InsertOrUpdateNoticeCenterMessageEvent(NoticeCenterMessageDao.getInstance().getLatest()));
        assertEquals(1, adapter.getCount());
    }

    /**
     * Reads the text of the TextView with this id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
