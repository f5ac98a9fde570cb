/*
 * Checks that a meeting sign-in made by another user reaches the signed-in lisi as a pushed
 * remind. setUp starts the push service and waits for it to connect. The test then has user 1 call
 * the Meeting sign API and builds the popup activity from the intent the push starts. It checks
 * the popup's title and text, and checks that confirming finishes it.
 */
package com.talnetec.ixvaren.ui.message.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.ui.message.OtherUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** C12: the meeting's maker signs me in; the pushed remind pops up and is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class RemindMessageTest {

    /**
     * Set in setUp and destroyed in tearDown, so each test gets its own service.
     */
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("lisi");
        // The service is created and then given a start command with start id 1, as if started
        // normally; the wait makes sure the push is sent only once the service is connected.
        im = Robolectric.buildService(IMService.class,
                new Intent(RuntimeEnvironment.getApplication(), IMService.class)).create().startCommand(0, 1);
        TestSupport.waitFor(() -> im.get().isConnected());
    }

    @After
    public void tearDown() {
        im.destroy();
    }

    @Test
    public void pushedRemindPopsUpAndIsConfirmed() throws Exception {
        // User 1 signs uid 2 into meeting 1 with status 1.
        new OtherUser(1).callApi("Meeting", "sign", "serviceid", "1", "uid", "2", "status", "1");
        // A one-element array lets the lambda keep the intent it finds; the wait polls the
        // application's started activities until the popup's intent shows up.
        Intent[] popup = new Intent[1];
        TestSupport.waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        RemindMessageActivity act = Robolectric.buildActivity(RemindMessageActivity.class, popup[0]).setup().get();
        assertEquals("期末教学工作会议", ((TextView) act.findViewById(R.id.tv_remind_message_title)).getText().toString());
        assertEquals("您已签到", ((TextView) act.findViewById(R.id.tv_remind_message_content)).getText().toString());
        act.findViewById(R.id.btn_confirm).performClick();
        assertTrue(act.isFinishing());
    }
}
