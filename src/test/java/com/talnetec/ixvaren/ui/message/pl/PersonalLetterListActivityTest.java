/*
 * Tests the one-to-one letter chat with user 2, opened the way the user's profile page opens it.
 * setUp builds UserInfoActivity, runs the main looper, waits for the send-letter button and builds
 * the chat from the intent it starts. One test sends text, two pictures, a cloud file and a voice
 * clip, and checks both the rows shown and the rows the stub server stored. The other stops the
 * publishing job manager to make a send fail offline, then resends it. messages() reads the
 * server's letters, and statusShown reports what a row's send status shows.
 */
package com.talnetec.ixvaren.ui.message.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.view.voice.RecordVoiceView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.my.UserInfoActivity;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** C4: a letter to a user: text, two pictures (opened full screen), a cloud file, a voice clip (microphone refused first), and a resend after the network was down. */
@RunWith(RobolectricTestRunner.class)
public class PersonalLetterListActivityTest {

    /**
     * Chat screen and its letter list; both are set in setUp and used by the helpers.
     */
    private PersonalLetterListActivity act;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
        // the user page's "send letter" opens the chat
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra(UserInfoActivity.KEY_USER_ID, 2))
                .setup().get();
        // Runs the main looper through 300 ms of simulated time so the profile page's posted work
        // runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.waitFor(() -> page.findViewById(R.id.header_right).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.header_right).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        act = Robolectric.buildActivity(PersonalLetterListActivity.class, intent).setup().get();
        lv = (ListView) act.findViewById(R.id.lv_pl);
    }

    @Test
    public void sendsTextPicturesFileAndVoiceToTheOtherUser() throws Exception {
        send("你好");
        // A letter counts as sent once the server has it and its row shows no status; statusShown
        // gives "none", not null, while the row is still missing.
        TestSupport.waitFor(() -> messages().size() == 1 && statusShown(0) == null);
        // a letter's cache id comes from the clock, which stands still here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        act.findViewById(R.id.iv_add_pic).performClick();
        // The image picker's intent carries a requester id. Posting the selection event with that
        // id is what delivers the two images to this chat.
        long requester = shadowOf(act).getNextStartedActivity().getLongExtra("requester_id", 0);
        ArrayList<IImage> images = new ArrayList<>();
        images.add(new LocalImage(file("a.png").getAbsolutePath()));
        images.add(new LocalImage(file("b.png").getAbsolutePath()));
        EventBus.getDefault().post(new OnSelectImageMultipleEvent(requester, images));
        TestSupport.waitFor(() -> messages().size() == 2 && statusShown(1) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // the second picture tapped: the browser opens on it
        ((LinearLayout) lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_pics)).getChildAt(1).performClick();
        Intent browse = shadowOf(act).getNextStartedActivity();
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tv_num_indicator)).getText().toString());

        // a file of my cloud disk goes with its download key
        act.findViewById(R.id.iv_add_cloud_file).performClick();
        // The cloud disk uses the same handshake: the request_id from the started intent tags the
        // selection event.
        long request = shadowOf(act).getNextStartedActivity().getLongExtra("request_id", 0);
        // The cloud node is built from JSON with id 3 and a file name, and the row must later show
        // that name.
        CloudNode file = new Gson().fromJson("{\"id\":3,\"name\":\"课程安排.docx\"}", CloudNode.class);
        EventBus.getDefault().post(new OnSelectedCloudFileOkEvent(request, Collections.singletonList(file)));
        TestSupport.waitFor(() -> messages().size() == 3 && statusShown(2) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // the record button held without the microphone allowed: refused, the screen says so
        long t = SystemClock.uptimeMillis();
        // Touching down on the record button requests the microphone permission. Answering with
        // DENIED must show a dialog, which is dismissed before the test goes on.
        act.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        ShadowActivity.PermissionsRequest mic = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(mic.requestCode, mic.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // a voice clip: the recorder hands its file to the screen
        Field callback = RecordVoiceView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((RecordVoiceView.RecordVoiceViewCallback) callback.get(act.findViewById(R.id.record_voice)))
                .onRecordFinshed(3, file("v.amr"));
        TestSupport.waitFor(() -> messages().size() == 4 && statusShown(3) == null);

        // The first letter's list must be min_max 1_2. The picture letter's type_data must parse
        // as a JSON array of two entries, the cloud file's must hold a download URL, and the voice
        // letter's must mention voice. The rows must show the file name and the formatted
        // duration.
        JsonObject first = messages().get(0).getAsJsonObject();
        assertEquals("你好", first.get("content").getAsString());
        JsonObject list = TestSupport.server().store.byId("pl_lists", first.get("list_id").getAsInt());
        assertEquals("1_2", list.get("min_max").getAsString());
        assertEquals(2, com.google.gson.JsonParser.parseString(
                messages().get(1).getAsJsonObject().get("type_data").getAsString()).getAsJsonArray().size());
        assertTrue(messages().get(2).getAsJsonObject().get("type_data").getAsString().contains("/clouddisk/download/?sk"));
        assertEquals("课程安排.docx", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_content))
                .getText().toString());
        assertTrue(messages().get(3).getAsJsonObject().get("type_data").getAsString().contains("\"voice\""));
        assertEquals(act.getString(R.string.voice_duration, 3), ((TextView) lv.getAdapter().getView(3, null, lv)
                .findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void letterFailedWhileOfflineIsResent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The job manager is stopped while the letter is queued and the network removed, so that
        // after start the job runs only with no active network.
        JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().stop();
        send("断网时发的");
        shadowOf(cm).setActiveNetworkInfo(null);
        JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().start();
        // The failed row must show the resend prompt while the server has stored nothing.
        TestSupport.waitFor(() -> act.getString(R.string.send_failure_click_resend).equals(statusShown(0)));
        assertEquals(0, messages().size());

        // The network comes back as connected Wi-Fi before the resend.
        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // Tapping the status asks for confirmation; the dialog's positive button resends the
        // letter.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_send_status).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> messages().size() == 1 && statusShown(0) == null);
        assertEquals("断网时发的", messages().get(0).getAsJsonObject().get("content").getAsString());
        // The resent letter must reuse its row, so the list holds one row, not two.
        assertEquals(1, lv.getCount());
    }

    private void send(String text) {
        ((EditText) act.findViewById(R.id.edt_content)).setText(text);
        act.findViewById(R.id.btn_send).performClick();
    }

    /** The send status a row shows, or null when it shows none (sent). */
    private String statusShown(int position) {
        // A row that does not exist yet gives "none", so waits for null cannot pass before the row
        // appears.
        if (lv.getCount() <= position) {
            return "none";
        }
        TextView tv = (TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_send_status);
        return tv.getVisibility() == android.view.View.VISIBLE ? tv.getText().toString() : null;
    }

    private static JsonArray messages() {
        // Wraps the store's checked exception so the helper can be called inside waitFor lambdas.
        try {
            return TestSupport.server().store.table("pl_messages");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File file(String name) throws Exception {
        // Writes a few bytes to a file of this name in the app's cache dir, replacing any earlier
        // one, so the pictures and voice clip point at a real, non-empty file.
        File f = new File(act.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return f;
    }
}
