/*
 * Loads the app under Robolectric and checks three things: the launcher activity from the
 * manifest, the app name string, and that four fixed resource ids still name the expected
 * drawables. A resource change that renumbers any of them fails here.
 */
package com.talnetec.ixvaren;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's manifest and resources load: launcher activity, strings, and the drawables pinned by number. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("com.talnetec.ixvaren.ui.WelcomeActivity", launch.getComponent().getClassName());
        assertEquals("智校园", context.getString(R.string.app_name));
        // code loads these by number (User.getFace, PlMessageMembersActivity)
        assertEquals("my_computer_avatar", context.getResources().getResourceEntryName(2131230838));
        assertEquals("transparent_image", context.getResources().getResourceEntryName(2131232740));
        assertEquals("pl_add_member", context.getResources().getResourceEntryName(2131232115));
        assertEquals("pl_delete_member", context.getResources().getResourceEntryName(2131232146));
    }
}
