/*
 * With the main screen and push service running, user 2 posts to meeting 2 through the
 * Meeting/send API. The test checks that the message tab shows one group for that meeting with one
 * unread message, then opens its chat from the intent that the row click started. A second message
 * sent while the chat is open must reach both the chat list and the group row, with the unread
 * count hidden. Each test starts from reset data signed in as zhangsan, and tearDown destroys the
 * push service.
 */
package com.talnetec.ixvaren.ui.message.meeting;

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

/** C7: a member's message in a meeting is pushed: the meeting shows in the message tab, unread until opened. */
@RunWith(RobolectricTestRunner.class)
public class MeetingPushTest {

    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @After
    public void tearDown() {
        im.destroy();
    }

    @Test
    public void pushedMeetingMessageIsUnreadUntilTheChatIsOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im = TestSupport.startPushService();
        OtherUser lisi = new OtherUser(2);
        // serviceid 2 is the meeting whose row title is then expected to be 网络中心例会.
        lisi.callApi("Meeting", "send", "serviceid", "2", "content", "会议改到三楼");

        ListView groups = (ListView) main.findViewById(R.id.lv_message_group);
        TestSupport.waitFor(() -> groups.getCount() == 1 && "1".equals(text(groups, 0, R.id.tv_new_count)));
        assertEquals("网络中心例会", text(groups, 0, R.id.tv_title));
        assertEquals("会议改到三楼", text(groups, 0, R.id.tv_content));

        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        MeetingMessageActivity1 chat = Robolectric.buildActivity(MeetingMessageActivity1.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_mm);
        // This is the one message sent so far.
        TestSupport.waitFor(() -> messages.getCount() == 1);

        // while the chat is open, a new message shows there and stays read
        lisi.callApi("Meeting", "send", "serviceid", "2", "content", "已通知大家");
        TestSupport.waitFor(() -> messages.getCount() == 2);
        // The row content changing to the new message shows the tab received the push, so the
        // hidden count that follows is not just an earlier state.
        TestSupport.waitFor(() -> "已通知大家".equals(text(groups, 0, R.id.tv_content)));
        assertEquals(View.GONE, groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_new_count).getVisibility());
    }

    /**
     * Builds a fresh view of the given row, so the result reflects the adapter's data at the time
     * of the call.
     */
    private static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }
}
