/*
 * Runs the roll-call flows under Robolectric against a freshly reset stub server, reaching each
 * screen through the main screen's quick action popup. quickAction() clicks through to the target
 * screen and returns only its intent; each test then builds that activity itself, switching the
 * signed-in user between teacher and student as the flow needs. Timed and network work moves
 * forward by idling the main looper, by TestSupport.waitFor, or, in the NFC case, by a polling
 * loop that advances both the looper clock and real time. Results are checked on screen, in toasts
 * and in the store's ctr_rolls and ctr_records tables.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.widget.window.ActionItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * P7: roll-call, started from the main screen's quick actions on a course the teacher chooses:
 * automatic with a student signing in, and by campus card over NFC.
 */
@RunWith(RobolectricTestRunner.class)
public class CtrTest {

    /**
     * Stub server from TestSupport.reset(); records() and the roll count read its store.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Reset before each test, so every test starts from the same store.
        server = TestSupport.reset();
    }

    /**
     * From the main screen: the App tab's "+", then that quick action and, for a roll-call, the
     * teacher's course from the list; the screen it starts.
     */
    private static Intent quickAction(int nameId, Class<?> screen) throws Exception {
        // Each call builds its own MainActivity; the intent it returns is the one that activity
        // started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the tab taken as the App tab; its quick action button is waited for, since it
        // may appear only after the tab's content is in place.
        main.getTabManager().getItemAt(1).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_quick_action) != null);
        main.findViewById(R.id.tv_quick_action).performClick();
        // The quick actions open in a popup window, found as the application's latest popup.
        GridView actions = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_quick_action);
        // Every grid item whose name id matches is clicked.
        for (int i = 0; i < actions.getCount(); i++) {
            if (((ActionItem) actions.getItemAtPosition(i)).getNameId() == nameId) {
                actions.performItemClick(null, i, i);
            }
        }
        // Sign-in takes no course; every other action first shows a course list, whose first entry
        // must be 高等数学 and is picked.
        if (nameId != R.string.sign_in) {
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("高等数学", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        // Takes the intent off the queue and fails unless it names the expected screen class.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the button's handler runs before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void autoRollCallWithAStudentSigningIn() throws Exception {
        TestSupport.signIn("zhangsan");
        AutoCtrActivity1 ctr = Robolectric.buildActivity(AutoCtrActivity1.class,
                quickAction(R.string.auto_ctr, AutoCtrActivity1.class)).setup().get();
        View start = ctr.findViewById(R.id.btn_start_or_cancel);
        // no countdown chosen yet
        start.performClick();
        assertEquals(ctr.getString(R.string.please_choose_ctr_countdown_time), toast());
        ((ViewGroup) ctr.findViewById(R.id.rl_countdown_time_choose_panel)).getChildAt(0).performClick();
        start.performClick();
        // A visible panel means the roll has started; exactly one ctr_rolls row is expected at
        // that point.
        TestSupport.waitFor(() -> ctr.findViewById(R.id.ll_auto_ctr_panel_container).getVisibility() == View.VISIBLE);
        assertEquals(1, server.store.table("ctr_rolls").size());

        // lisi signs in while the countdown runs; a second time is no harm
        TestSupport.signIn("lisi");
        // A student reaches the sign-in screen through the same quick action, with no course
        // dialog.
        SignActivity1 sign = Robolectric.buildActivity(SignActivity1.class,
                quickAction(R.string.sign_in, SignActivity1.class)).setup().get();
        sign.findViewById(R.id.iv_sign).performClick();
        TestSupport.waitFor(sign::isFinishing);
        assertEquals(sign.getString(R.string.sign_success), toast());

        // the countdown ends: wangwu is left to handle, marked as late
        TestSupport.signIn("zhangsan");
        // Gives the looper 16 seconds of clock for the chosen countdown to end, after which the
        // screen is expected to start the process activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestSupport.waitFor(() -> shadowOf(ctr).peekNextStartedActivity() != null);
        AutoCtrProcessActivity process = Robolectric.buildActivity(AutoCtrProcessActivity.class,
                shadowOf(ctr).getNextStartedActivity()).setup().get();
        // The prompt counts one absent student, and that student is the first row.
        assertEquals(process.getString(R.string.prompt_absent_student_list, 1),
                ((TextView) process.findViewById(R.id.tv_prompt_absent_student)).getText().toString());
        ViewGroup rows = (ViewGroup) process.findViewById(R.id.ll_students_container);
        assertEquals("王五", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Marking the row late, then submitting and confirming, stores one record, expected as
        // student code 3 with status 3.
        rows.getChildAt(0).findViewById(R.id.rb_come_late).performClick();
        process.findViewById(R.id.btn_ok).performClick();
        clickOk();
        TestSupport.waitFor(process::isFinishing);
        assertEquals("[3:3]", records().toString());
    }

    @Test
    public void autoRollCallIsCancelledFromItsButton() throws Exception {
        TestSupport.signIn("zhangsan");
        AutoCtrActivity1 ctr = Robolectric.buildActivity(AutoCtrActivity1.class,
                quickAction(R.string.auto_ctr, AutoCtrActivity1.class)).setup().get();
        View button = ctr.findViewById(R.id.btn_start_or_cancel);
        ((ViewGroup) ctr.findViewById(R.id.rl_countdown_time_choose_panel)).getChildAt(0).performClick();
        button.performClick();
        TestSupport.waitFor(() -> ctr.findViewById(R.id.ll_auto_ctr_panel_container).getVisibility() == View.VISIBLE);
        // the button now reads cancel: the countdown stops and the screen closes
        assertEquals(ctr.getString(R.string.cancel), ((TextView) button).getText().toString());
        button.performClick();
        // finish() has already been called when the click returns, with no waiting.
        assertTrue(ctr.isFinishing());
    }

    @Test
    public void nfcRollCallByCampusCards() throws Exception {
        // Turns on the NFC system feature, the hardware flag and the enabled state, so the default
        // adapter exists and reports enabled.
        shadowOf(App.getAppContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(App.getAppContext())).setEnabled(true);
        // the system creates the providers the app's libraries declare (Picasso's context)
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.signIn("zhangsan");
        ActivityController<NfcCtrActivity> c = Robolectric.buildActivity(NfcCtrActivity.class,
                quickAction(R.string.nfc_ctr, NfcCtrActivity.class)).setup();
        NfcCtrActivity act = c.get();
        // While it was set up, the activity must have enabled NFC dispatch for itself.
        assertSame(act, shadowOf(NfcAdapter.getDefaultAdapter(act)).getEnabledActivity());
        TextView count = (TextView) act.findViewById(R.id.tv_nfc_sign_count);
        act.findViewById(R.id.btn_ok).performClick();
        // Starting the roll loads the course's students; 0/2 means none of the two has signed yet.
        TestSupport.waitFor(() -> "0/2".equals(count.getText().toString()));

        // lisi's card (id bytes last first): the result dialog, 1 of 2
        c.newIntent(card(0xD4, 0xC3, 0xB2, 0xA1));
        // (Picasso batches its answers on a delayed message: the clock has to move)
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds of real time: each turn moves the looper clock 100 ms and
        // sleeps 20 ms so that work on other threads can finish.
        while (!ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The card counted: one of two has signed, and the result dialog names the card's student.
        assertEquals("1/2", count.getText().toString());
        assertEquals("李四", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        // the same card again, and a card nobody has
        c.newIntent(card(0xD4, 0xC3, 0xB2, 0xA1));
        // The repeated card is answered at once with not_in_this_course, with no wait.
        assertEquals(act.getString(R.string.not_in_this_course), toast());
        c.newIntent(card(0x01, 0x02, 0x03, 0x04));
        // An id with no card data gets the no_card_data toast only after the lookup, which is why
        // this step waits.
        TestSupport.waitFor(() -> act.getString(R.string.no_card_data).equals(toast()));

        // stop: wangwu counts as absent; submit
        act.findViewById(R.id.btn_ok).performClick();
        // Confirms stopping; the remaining student is then shown as absent.
        clickOk();
        assertEquals(act.getString(R.string.nfc_ctr_absent_prompt, 1),
                ((TextView) act.findViewById(R.id.tv_prompt_absent_student)).getText().toString());
        // The same button now submits; after confirming, the screen finishes and shows the
        // ctr_finish toast.
        act.findViewById(R.id.btn_ok).performClick();
        clickOk();
        TestSupport.waitFor(act::isFinishing);
        assertEquals(act.getString(R.string.ctr_finish), toast());
        // Two records in table order: code 3 with status 1, and code 2 with status 0.
        assertEquals("[3:1, 2:0]", records().toString());
    }

    private static Intent card(int... idBytes) {
        // Each int is narrowed to a byte that keeps its low 8 bits, so 0xD4 becomes the byte with
        // that bit pattern, -44.
        byte[] id = new byte[idBytes.length];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) idBytes[i];
        }
        // Wraps the id and a shadow mock tag in a tech-discovered intent, which is the form the
        // activity receives through newIntent.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
    }

    /** The recorded results as "student code:status". */
    private List<String> records() {
        List<String> list = new ArrayList<>();
        // Walks the ctr_records rows in store order, so the list keeps the table's order.
        server.store.table("ctr_records").forEach(e -> {
            JsonObject r = e.getAsJsonObject();
            // Formats each row as student code, colon, status, so that the list's toString reads
            // like [3:1, 2:0].
            list.add(r.get("student_code").getAsString() + ":" + r.get("status").getAsInt());
        });
        assertNotNull(list);
        return list;
    }
}
