/*
 * Checks that a service account's published messages reach a follower through the push service.
 * lisi is signed in, the main screen is built, and the push service started; user 1 then publishes
 * through the Serving API. The message tab must list the account with an unread count of 1.
 * Opening the account must show the message and hide the count. A second publish while that chat
 * is open must be added to its list and update the tab's last content without a count.
 */
package com.talnetec.ixvaren.ui.message.serving;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.message.OtherUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** C8: the account's back office publishes to its followers: the account shows in the message tab, then its messages. */
@RunWith(RobolectricTestRunner.class)
public class ServingPushTest {

    /**
     * Set by the test once the main screen exists, and destroyed in tearDown.
     */
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    @After
    public void tearDown() {
        im.destroy();
    }

    @Test
    public void publishedMessageReachesTheFollower() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The push service is started only after the main screen is set up; its controller is kept
        // for tearDown.
        im = TestSupport.startPushService();
        // zhangsan runs 账单服务, which lisi follows
        new OtherUser(1).callApi("Serving", "publish", "serviceid", "1", "content", "本月账单已出");

        ListView groups = (ListView) main.findViewById(R.id.lv_message_group);
        // The wait needs both a single row and that row's unread count of "1", read from a fresh
        // row view on each poll.
        TestSupport.waitFor(() -> groups.getCount() == 1 && "1".equals(text(groups, 0, R.id.tv_new_count)));
        assertEquals("账单服务", text(groups, 0, R.id.tv_title));
        // The click passes the view built for position 0; the started intent is then used to build
        // the account's message screen.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        ServingMessageActivity1 messages = Robolectric.buildActivity(ServingMessageActivity1.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) messages.findViewById(R.id.lv_messages);
        TestSupport.waitFor(() -> lv.getCount() == 1);
        assertEquals("本月账单已出", text(lv, 0, R.id.tv_content));
        // Row 0 is rebuilt after the message screen opened, and its count view is now hidden.
        assertEquals(View.GONE, groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_new_count).getVisibility());

        // a message that comes while its chat is open is read there, not counted
        new OtherUser(1).callApi("Serving", "publish", "serviceid", "1", "content", "请按时缴费");
        // Both the open list's second row and the tab row's latest content must have caught up
        // before the count is checked again.
        TestSupport.waitFor(() -> lv.getCount() == 2 && "请按时缴费".equals(text(groups, 0, R.id.tv_content)));
        assertEquals(View.GONE, groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_new_count).getVisibility());
    }

    private static String text(ListView lv, int position, int id) {
        // Builds a fresh view from the adapter on each call, so it reflects the adapter's current
        // data rather than what is laid out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }
}
