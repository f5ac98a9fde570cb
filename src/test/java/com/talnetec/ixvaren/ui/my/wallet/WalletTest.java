/*
 * Drives the wallet screens end to end under Robolectric against a stub server that each test
 * resets, and checks results both on screen and in the server's store tables. Screens are reached
 * as a user would reach them: the helpers sign a user in, click through MainActivity, and turn
 * each intent the code starts into a real activity with started(). Steps inside a test depend on
 * their order, because later checks read state that earlier steps left, such as the stored pattern
 * before the change or the balances before the refused payment. Gesture patterns are drawn as
 * touch events on a 3 by 3 grid, and QR codes are read back from rendered bitmaps with ZXing.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.my.MyFragment;
import com.talnetec.ixvaren.ui.my.wallet.model.PayInfo;
import com.talnetec.ixvaren.ui.scan.handler.HandlerManager;
import com.talnetec.ixvaren.widget.LockPatternView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.modules.WalletModule;

/** P8: the wallet: pay code, collect code and paying it, the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Handle returned by TestSupport.reset(); its store tables are where the tests read pay codes,
     * wallets, users and transactions.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same store contents instead of
        // those a previous test left.
        server = TestSupport.reset();
    }

    private Activity started(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent is taken once; the assertion fails when the last action started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The target class comes from the intent's component name, and setup() takes the new
        // activity through its lifecycle up to visible with that same intent.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** 我的 → 钱包 on the main screen, as the user taps it. */
    private PayCodeActivity openWallet(String user) throws Exception {
        TestSupport.signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 5 is the tab this test treats as 我的; idling 300 ms of looper time lets the tab
        // switch and its fragment attach before the search below.
        main.getTabManager().getItemAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MyFragment my = null;
        // Scans every attached fragment; if none is a MyFragment, my stays null and the getView
        // call below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = (MyFragment) f;
            }
        }
        ViewGroup items = (ViewGroup) my.getView().findViewById(R.id.ll_container);
        // Each row of the container is matched by its label text against the wallet string, and
        // only a matching row is clicked; with no match nothing starts and started() fails its
        // assertion.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (main.getString(R.string.wallet).equals(((TextView) items.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        return (PayCodeActivity) started(main);
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be an AlertDialog or the
     * cast fails.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void payCodeFromMyTabRefreshes() throws Exception {
        PayCodeActivity act = openWallet("lisi");
        // Waits until the server holds a pay code row for user 2 and the loading view is gone, so
        // first is the code the screen loaded.
        TestSupport.waitFor(() -> server.store.find("pay_codes", "user_id", 2) != null
                && act.getSimpleLoadingView().getVisibility() == android.view.View.GONE);
        String first = server.store.find("pay_codes", "user_id", 2).get("code").getAsString();

        TextView prompt = (TextView) act.findViewById(R.id.tv_prompt);
        // Tapping the prompt asks for a new code; the wait ends when the prompt shows the
        // already-refreshed text.
        prompt.performClick();
        TestSupport.waitFor(() -> prompt.getText().toString().equals(act.getString(R.string.already_refresh)));
        String second = server.store.find("pay_codes", "user_id", 2).get("code").getAsString();
        // A new value with still only one row in pay_codes means the refresh replaced the user's
        // code instead of adding a second.
        assertNotEquals(first, second);
        assertEquals(1, count("pay_codes"));
    }

    @Test
    public void paysTheAmountOfAScannedCollectCode() throws Exception {
        // lisi opens the collect code from the wallet
        PayCodeActivity wallet = openWallet("lisi");
        // The header's right button opens the collect code screen.
        wallet.findViewById(R.id.header_right).performClick();
        CollectCodeActivity collect = (CollectCodeActivity) started(wallet);
        ImageView iv = (ImageView) collect.findViewById(R.id.iv_qrcode);
        // The QR image arrives later; until then the drawable is not a BitmapDrawable and the cast
        // below would fail.
        TestSupport.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        String qr = decode(((BitmapDrawable) iv.getDrawable()).getBitmap());

        // zhangsan scans it: the server reads the code, the pay handler opens the pay screen
        TestSupport.signIn("zhangsan");
        // A bare BaseActivity serves only as the context that HandlerManager starts the pay screen
        // from.
        BaseActivity scan = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new HandlerManager().handleQRCode(scan, qr);
        // peekNextStartedActivity leaves the intent queued, so started() can still take it
        // afterwards.
        TestSupport.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        PayActivity pay = (PayActivity) started(scan);
        assertEquals("转账", ((TextView) pay.findViewById(R.id.tv_consumption_name)).getText().toString());
        EditText money = (EditText) pay.findViewById(R.id.edt_money);
        money.setText(".");
        // a lone decimal point is no amount: the hint, nothing is sent
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals(pay.getString(R.string.pay_money_hint), ShadowToast.getTextOfLatestToast());
        money.setText("12.5");
        // Set after 12.5, the third decimal is refused and the field keeps 12.5, which is the
        // amount then paid.
        money.setText("12.555");
        assertEquals("12.5", money.getText().toString());
        pay.findViewById(R.id.tv_pay).performClick();
        // Confirms the payment dialog; the toast and the balances are checked only once the pay
        // screen finishes.
        clickOk();
        TestSupport.waitFor(pay::isFinishing);
        assertEquals(App.getAppContext().getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        // balance() renders two decimals, so a stored 187.5 reads as 187.50.
        assertEquals("187.50", balance(1));
        assertEquals("62.50", balance(2));

        // more than the balance: refused, the screen stays
        PayActivity again = (PayActivity) Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("pay_info", new PayInfo("001", "转账", "2", "500"))).setup().get();
        // Built directly instead of by scanning, with a PayInfo asking for 500; the same confirm
        // dialog follows.
        again.findViewById(R.id.tv_pay).performClick();
        clickOk();
        TestSupport.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // Still one row in wallet_transactions: the refused payment wrote none.
        assertEquals(1, count("wallet_transactions"));
    }

    @Test
    public void setsAndChangesTheGestureLock() throws Exception {
        PayCodeActivity wallet = openWallet("lisi");
        // The same TextView both sets and changes the pattern; its label tells which of the two it
        // will do.
        TextView entry = (TextView) wallet.findViewById(R.id.tv_gesture_pwd);
        assertEquals(wallet.getString(R.string.set_gesture_pwd), entry.getText().toString());
        entry.performClick();
        LockSetupActivity set = (LockSetupActivity) started(wallet);
        // too short: a prompt, nothing stored
        draw(set, (LockPatternView) set.findViewById(R.id.lock_pattern), 0, 1, 2);
        assertEquals(set.getString(R.string.gesture_too_sort), ((TextView) set.findViewById(R.id.tv_prompt)).getText().toString());
        // Four cells pass; setPattern draws them twice, once on step 1 and once on the confirm
        // step.
        setPattern(set, 0, 1, 2, 5);
        TestSupport.waitFor(set::isFinishing);
        // The stored value is encoded; the stub module's des3Decode yields the cell indices in
        // drawing order, so 0, 1, 2, 5 give 0125, and the signed-in user's own copy matches the
        // stored value.
        String stored = server.store.byId("users", 2).get("wallet_password").getAsString();
        assertEquals(stored, App.getCurrentUser().getGesturePwd());
        assertEquals("0125", WalletModule.des3Decode(stored));

        // the wallet now offers to change it
        assertEquals(wallet.getString(R.string.modify_gesture_pwd), entry.getText().toString());
        entry.performClick();
        LockSetupActivity modify = (LockSetupActivity) started(wallet);
        // The second open is a change: its intent carries ACTION_MODIFY in the action extra, read
        // with 0 as the default when the extra is missing.
        assertEquals(LockSetupActivity.ACTION_MODIFY, modify.getIntent().getIntExtra("action", 0));
        // Five cells crossing the grid, expected afterwards as 63048.
        setPattern(modify, 6, 3, 0, 4, 8);
        TestSupport.waitFor(modify::isFinishing);
        assertEquals("63048", WalletModule.des3Decode(server.store.byId("users", 2).get("wallet_password").getAsString()));
    }

    @Test
    public void shakeOnTheMainScreenOpensThePayCode() throws Exception {
        TestSupport.signIn("lisi");
        // The accelerometer is added to the shadow SensorManager before MainActivity is set up, so
        // it exists while the activity starts; the events below go only to listeners registered by
        // then.
        SensorManager sensors = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // at rest, then a jolt: ShakeHelper reads the wall clock, at least 50 ms apart
        for (float v : new float[] {0, 200}) {
            // A real sleep, because advancing a shadow looper's clock does not move the wall
            // clock.
            Thread.sleep(60);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {v, v, v}).build());
        }
        // The intent alone is checked; the pay code activity is never built here.
        assertEquals(PayCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Draws the pattern on step 1, then again on step 2's view. */
    private static void setPattern(LockSetupActivity act, int... cells) {
        // Step 1 pattern.
        draw(act, (LockPatternView) act.findViewById(R.id.lock_pattern), cells);
        // Idling lets the switch to step 2 finish, so its fragment and view exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment 0 of the activity's manager is taken as the step 2 page that holds the second
        // LockPatternView.
        android.view.View step2 = act.getSupportFragmentManager().getFragments().get(0).getView();
        draw(act, (LockPatternView) step2.findViewById(R.id.lock_pattern), cells);
    }

    private static void draw(Activity act, LockPatternView v, int... cells) {
        // A width of 0 means the view was never laid out, and every cell centre would then be 0,0.
        if (v.getWidth() == 0) {
            // a view added after the last layout pass
            int spec = android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY);
            v.measure(spec, spec);
            v.layout(0, 0, 600, 600);
        }
        // Every event shares one time stamp; only the positions change.
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth() / 3f;
        float h = v.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Cells are numbered row by row from the top left: in a 600 wide view each cell is
            // 200, so cell 5 is column 2, row 1, with its centre at x 500 and y 300.
            float x = w * (cells[i] % 3 + 0.5f);
            float y = h * (cells[i] / 3 + 0.5f);
            // The first cell starts the touch with ACTION_DOWN, and each further cell is an
            // ACTION_MOVE onto its centre.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP at 0,0 ends the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Copies the ARGB pixels row by row, with a stride equal to the width, for ZXing's
        // luminance source.
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and QRCodeReader returns the
        // encoded text; it throws if it finds no QR code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px)))).getText();
    }

    private String balance(int uid) {
        // Looks up the wallet row by user_id.
        JsonObject w = server.store.find("wallets", "user_id", uid);
        // setScale(2) without a rounding mode throws ArithmeticException when the balance has more
        // than two non-zero decimals; 62.5 becomes 62.50.
        return w.get("balance").getAsBigDecimal().setScale(2).toPlainString();
    }

    private int count(String table) {
        // Number of rows in a store table.
        return server.store.table(table).size();
    }
}
