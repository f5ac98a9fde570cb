/*
 * Checks that a consultation sent to a one-step-relation desk reaches the desk's staff, who is
 * signed in here as lisi. The message tab gets a group row with an unread count, and opening it
 * shows the message and clears the count. A later message that arrives while the chat is open is
 * shown there without being counted. The activity is built and the push service started inside the
 * test, and tearDown destroys that service.
 */
package com.talnetec.ixvaren.ui.message.osr;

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

/** C10: a user consults the repair desk: its staff gets the chat in the message tab and reads it. */
@RunWith(RobolectricTestRunner.class)
public class OneStepRelationPushTest {

    /**
     * Set inside the test after MainActivity is built, and destroyed by tearDown.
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
    public void consultationReachesTheStaff() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im = TestSupport.startPushService();
        // lisi staffs the repair desk; zhangsan consults it from a web page
        new OtherUser(1).callApi("OneStepRelation", "send", "one_step_relation_id", "repair_desk",
                "one_step_relation_name", "报修服务台", "content", "宿舍空调坏了");

        // The desk's group row must appear with unread count 1 and must be titled with the desk
        // name the sender passed.
        ListView groups = (ListView) main.findViewById(R.id.lv_message_group);
        TestSupport.waitFor(() -> groups.getCount() == 1 && "1".equals(text(groups, 0, R.id.tv_new_count)));
        assertEquals("报修服务台", text(groups, 0, R.id.tv_title));
        // Opening the row builds the chat from the recorded intent. The chat must show the message
        // under the sender's name, and the group row's count must then be GONE.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        OneStepRelationMessageListActivity messages = Robolectric.buildActivity(OneStepRelationMessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) messages.findViewById(R.id.lv_messages);
        TestSupport.waitFor(() -> lv.getCount() == 1);
        assertEquals("宿舍空调坏了", text(lv, 0, R.id.tv_content));
        assertEquals("张三", text(lv, 0, R.id.tv_name));
        assertEquals(View.GONE, groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_new_count).getVisibility());

        // a message that comes while its chat is open is read there, not counted
        new OtherUser(1).callApi("OneStepRelation", "send", "one_step_relation_id", "repair_desk",
                "one_step_relation_name", "报修服务台", "content", "还在等维修");
        // The second message must become the chat's second row and the group row's latest content,
        // while the count stays GONE.
        TestSupport.waitFor(() -> lv.getCount() == 2 && "还在等维修".equals(text(groups, 0, R.id.tv_content)));
        assertEquals(View.GONE, groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_new_count).getVisibility());
    }

    /**
     * Builds a fresh view for the given position and reads the text of the TextView with this id.
     */
    private static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }
}
