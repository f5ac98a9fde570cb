/*
 * Tests ZXingScanActivity, feeding it codes either through a synthesized camera frame or by
 * calling onScanResult directly. Each test checks where a code ended up: a dialog, a started
 * activity's intent, a toast, a row in a server.store table, or a HandleScanResultEvent on
 * EventBus. A StubServer is reset and a user signed in before every test, and started activities
 * are read back from each activity's shadow instead of being launched.
 */
package com.talnetec.ixvaren.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanNodeInfoActivity;
import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanSelfHelpNodeInfoActivity;
import com.talnetec.ixvaren.ui.my.wallet.PayActivity;
import com.talnetec.ixvaren.ui.my.wallet.model.PayInfo;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;
import com.talnetec.ixvaren.util.Des3Util;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;
import com.talnetec.ixvaren.util.ui.WebActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** P9: scan a QR code from the scan screen and hand it to its handler. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Returned by TestSupport.reset; tests seed its store (a pending web login) and read rows back
     * to check what the handlers sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    /**
     * Builds and fully sets up the scanner with the given intent; an action_id extra changes where
     * a result goes, as the last test shows.
     */
    private static ZXingScanActivity open(Intent intent) {
        return Robolectric.buildActivity(ZXingScanActivity.class, intent).setup().get();
    }

    /** The camera shows the code: one NV21 preview frame with the code in its luminance plane. */
    private static void showToCamera(ZXingScanActivity act, String text) throws Exception {
        // The camera is a private field of ZXingFragment, read by reflection from the fragment
        // with id scanner_fragment, so its shadow can be handed a preview frame.
        Field f = cn.ixvaren.zxinglib.ZXingFragment.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(act.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is square and as large as the shorter preview side; a 640x480 preview gives a
        // 480x480 code in the top-left corner.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a width*height luminance plane followed by interleaved chroma at half that size,
        // so a 640x480 frame takes 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luminance bytes written next carry the picture.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luminance 0; every other pixel, including the area right of or
                // below the code, gets 255.
                frame[y * size.width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The shadow camera delivers the frame to the registered preview callback as a real
        // preview frame would be.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Asserts that something was started and returns its intent; getNextStartedActivity consumes
     * it, so each call sees the following one.
     */
    private static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Returns the latest dialog Robolectric saw, or null if none was shown since the last reset,
     * which is why callers check for null first.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanAWebAddressFromTheQuickActionsOpensThePage() throws Exception {
        // A plain Activity is enough to host the quick action window, whose popup is then found
        // through the application's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(home, home.getWindow().getDecorView());
        GridView grid = (GridView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gv_quick_action);
        // Item 0 of the quick action grid starts ZXingScanActivity, whose intent next then
        // returns.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ZXingScanActivity scan = open(next(home));

        // A web address on the StubServer; once decoded from the frame, it must reach WebActivity
        // unchanged as its url extra.
        String url = server.base() + "talnetec/webscan/page";
        showToCamera(scan, url);
        // Decoding and handling take time after the frame arrives, so the intent is read only once
        // the scanner is finishing.
        TestSupport.waitFor(scan::isFinishing);
        Intent web = next(scan);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
    }

    /**
     * Skips the camera and hands the text straight to onScanResult on a scanner started with an
     * empty intent.
     */
    private ZXingScanActivity scan(String code) throws Exception {
        ZXingScanActivity act = open(new Intent());
        act.onScanResult(code);
        return act;
    }

    @Test
    public void eachKindOfCodeReachesItsHandler() throws Exception {
        // plain text: shown, the scanner closes on OK
        ZXingScanActivity act = scan("你好，世界");
        // dialog() is checked for null before isShowing, since no dialog may have been shown yet
        // when the wait starts.
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("你好，世界", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(act::isFinishing);

        // a web page asks to sign in: confirmed, the server knows who
        JsonObject login = new JsonObject();
        // A pending web login with user_id 0; confirming it must set user_id to the signed-in
        // user's id, 1.
        login.addProperty("sid", "s1");
        login.addProperty("user_id", 0);
        server.store.insert("qr_logins", login);
        act = scan("ZY:TCH:QR_LOGIN:s1");
        // The confirm dialog is recognised by a visible negative button (visibility 0 is
        // View.VISIBLE), so the OK below hits the confirmation.
        TestSupport.waitFor(() -> dialog().isShowing()
                && dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(act::isFinishing);
        assertEquals(1, server.store.find("qr_logins", "sid", "s1").get("user_id").getAsInt());

        // my QR code of another user: the user's page
        act = scan("ixvaren://user/2");
        ZXingScanActivity profile = act;
        // The started intent is only peeked while waiting, so next can still consume it below.
        TestSupport.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(WebActivity.class.getName(), next(act).getComponent().getClassName());

        // a meeting's sign-in code
        act = scan("ZY:TCH:MEETING_SIGN:2");
        TestSupport.waitFor(() -> dialog().isShowing()
                && "签到成功".equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        boolean signed = false;
        // A sign-in counts only when a single meeting_states row has serviceid 2, uid 1 and
        // is_sign_in 1 together.
        for (com.google.gson.JsonElement e : server.store.table("meeting_states")) {
            JsonObject st = e.getAsJsonObject();
            signed |= st.get("serviceid").getAsInt() == 2 && st.get("uid").getAsInt() == 1
                    && st.get("is_sign_in").getAsInt() == 1;
        }
        assertTrue(signed);

        // a freshman node's fixed code, and (without asking the server) a freshman's own code
        act = scan("ZY:TCH:IMMU:FRESHMAN:1,报到");
        TestSupport.waitFor(act::isFinishing);
        Intent node = next(act);
        assertEquals(FreshmanNodeInfoActivity.class.getName(), node.getComponent().getClassName());
        assertEquals("1", node.getStringExtra("key_string"));
        act = scan("FRESHMAN:abc");
        // This code is handled without a server call, so the scanner is already finishing when
        // onScanResult returns and no wait is needed.
        assertTrue(act.isFinishing());
        Intent selfHelp = next(act);
        assertEquals(FreshmanSelfHelpNodeInfoActivity.class.getName(), selfHelp.getComponent().getClassName());
        assertEquals("FRESHMAN:abc", selfHelp.getStringExtra("key_string"));

        // another user's (3DES) collect code: the pay screen for that user
        act = scan(Des3Util.encode("ZY:TCH:IMMU:PAY:001,转账,2,0"));
        TestSupport.waitFor(act::isFinishing);
        Intent pay = next(act);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", ((PayInfo) pay.getSerializableExtra("pay_info")).getRecUserCode());
    }

    @Test
    public void badCodesAndFailuresKeepTheUserInformed() throws Exception {
        // a pay code without its fields: the parse error, the scanner closes on OK
        ZXingScanActivity act = scan("ZY:TCH:IMMU:PAY:001");
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("二维码解析错误", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(act::isFinishing);

        // an expired web sign-in: the server's message, and nobody is signed in
        act = scan("ZY:TCH:QR_LOGIN:gone");
        // The confirmation appears even for an expired session id; only after OK does the server's
        // failure arrive, as a toast.
        TestSupport.waitFor(() -> dialog().isShowing()
                && dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(act::isFinishing);
        assertEquals("二维码已失效，请刷新网页后重试", ShadowToast.getTextOfLatestToast());

        // signed out: the lookup fails with the server's message and the scanner stays open
        server.store.revokeTokens(1);
        // Clearing the dialog record lets the final assertNull show that this scan opened no
        // dialog.
        ShadowDialog.reset();
        ZXingScanActivity stays = scan("你好");
        TestSupport.waitFor(() -> stays.getString(R.string.auth_expire).equals(ShadowToast.getTextOfLatestToast()));
        // On a failed lookup the scanner keeps running and shows only the toast.
        assertTrue(!stays.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aScanForAnotherScreenGoesBackToIt() throws Exception {
        Caller caller = new Caller();
        List<HandleScanResultEvent> got = caller.got;
        // Caller is registered before the scan and unregistered right after, so only this scan's
        // event is collected.
        EventBus.getDefault().register(caller);
        // With an action_id extra the result is posted back with that id instead of being handled,
        // so even a meeting sign-in code starts no activity.
        ZXingScanActivity act = open(new Intent().putExtra("action_id", "asset_search"));
        showToCamera(act, "ZY:TCH:MEETING_SIGN:2");
        TestSupport.waitFor(act::isFinishing);
        EventBus.getDefault().unregister(caller);
        assertEquals(1, got.size());
        assertEquals("asset_search", got.get(0).getActionId());
        assertEquals("ZY:TCH:MEETING_SIGN:2", got.get(0).getScanResult());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    public static class Caller {
        final List<HandleScanResultEvent> got = new ArrayList<>();

        @Subscribe
        public void on(HandleScanResultEvent e) {
            got.add(e);
        }
    }
}
