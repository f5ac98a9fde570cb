/*
 * Drives the message tab of the main screen with the push service running while user 2 posts
 * personal letters over HTTP, and checks the group row, its unread count and the tab badge. The
 * test then opens the group, which should clear the count, and builds the chat screen from the
 * intent that click started. Letters pushed while that chat is shown must land there without being
 * counted as unread. Last, a draft typed into the chat must show in the row once the chat is torn
 * down.
 */
package com.talnetec.ixvaren.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** C3: the message tab lists pushed letters with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * Assigned only when the test starts the push service, so it stays null if setup or building
     * the main screen throws; tearDown checks for that before destroying it.
     */
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @After
    public void tearDown() {
        if (im != null) {
            im.destroy();
        }
    }

    @Test
    public void letterPushedByAnotherUserShowsWithUnreadCount() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im = TestSupport.startPushService();

        // User 2 sends both letters to uid 1, which the assertions expect to be the signed-in
        // user's list.
        OtherUser lisi = new OtherUser(2);
        lisi.call("create", "to_uids", "1", "company_id", "1", "content", "你好");
        lisi.call("create", "to_uids", "1", "company_id", "1", "content", "在吗");

        ListView lv = (ListView) main.findViewById(R.id.lv_message_group);
        // Both letters fold into one group row. Waiting for the count "2" makes sure the second
        // push has arrived before the title and content are read, and the content shows the latest
        // letter after the sender's name.
        TestSupport.waitFor(() -> lv.getCount() == 1 && "2".equals(text(lv, R.id.tv_new_count)));
        assertEquals("李四", text(lv, R.id.tv_title));
        assertEquals("李四：在吗", text(lv, R.id.tv_content));
        // the tab badge counts the unread letters of all groups
        assertEquals("2", ((TextView) main.getTabManager().getItemAt(0).findViewById(R.id.tv_tab_new_count)).getText().toString());

        // opening the group reads it
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The row is rebuilt through getView on every poll, so the check sees the adapter's
        // current data and not a child view laid out earlier.
        TestSupport.waitFor(() -> lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_new_count).getVisibility() == View.GONE);

        // while its chat is shown, a pushed letter goes there and is not counted as unread
        ActivityController<PersonalLetterListActivity> chatController = Robolectric.buildActivity(
                PersonalLetterListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Robolectric only records the started intent, so the chat screen is built here from the
        // intent that the item click produced.
        PersonalLetterListActivity chat = chatController.get();
        ListView letters = (ListView) chat.findViewById(R.id.lv_pl);
        // These are the two letters pushed before the chat was opened.
        TestSupport.waitFor(() -> letters.getCount() == 2);
        lisi.call("reply", "list_id", "1", "content", "收到请回复");
        // The wait covers both the chat list and the group row, so the reply has reached the chat
        // and the message tab before the badge is checked.
        TestSupport.waitFor(() -> letters.getCount() == 3 && "李四：收到请回复".equals(text(lv, R.id.tv_content)));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_new_count).getVisibility());

        // a draft left in the chat shows in the row on the list
        ((EditText) chat.findViewById(R.id.edt_content)).setText("稍后回复");
        // Running the chat through pause, stop and destroy takes it off screen, and only then is
        // the row expected to show the text left in the input as a draft.
        chatController.pause().stop().destroy();
        TestSupport.waitFor(() -> "[草稿]稍后回复".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tv_content))
                .getText().toString()));
    }

    /**
     * Builds a fresh view of row 0 from the adapter, so callers wait for the list to be non-empty
     * before calling it.
     */
    private static String text(ListView lv, int id) {
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
    }
}
