/*
 * Signs in a user, opens FaceDetectActivity through its static start helper from a bare host
 * activity, and checks that the prompt shows the licence-refused text. It then checks that posting
 * FaceDetectFinishEvent on the default EventBus makes the page finish.
 */
package com.talnetec.ixvaren.facelogin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.facelogin.event.FaceDetectFinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P11: face detection stops at the face SDK's refused licence; the page can still close it. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {

    @Before
    public void setUp() throws Exception {
        // reset clears the default EventBus along with the app's static state, so subscribers left
        // by earlier tests cannot receive the finish event.
        TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    @Test
    public void stopsAtTheRefusedLicence() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FaceDetectActivity.start(page, true);
        // The helper only starts an intent; Robolectric records it, and the activity is built from
        // that intent by hand.
        Intent started = shadowOf(page).getNextStartedActivity();
        FaceDetectActivity act = Robolectric.buildActivity(FaceDetectActivity.class, started).setup().get();
        assertEquals(act.getString(R.string.face_license_refused),
                ((TextView) act.findViewById(R.id.tv_face_prompt)).getText().toString());
        EventBus.getDefault().post(new FaceDetectFinishEvent());
        // Runs any work the event posted to the main thread before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }
}
