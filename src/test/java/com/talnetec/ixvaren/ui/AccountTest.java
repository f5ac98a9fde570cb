/*
 * Runs the account screens end to end against the in-process StubServer. Each test begins from
 * TestSupport.reset and a fresh LoginActivity, drives screens by setting text and clicking views,
 * and follows each started intent with next. Results are checked both in the app's state and in
 * the server's store tables. Background requests are awaited with TestSupport.waitFor, which
 * advances the main looper until a condition holds or 30 s pass. Verification codes are read
 * straight from the server's verify_codes table.
 */
package com.talnetec.ixvaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.facelogin.ui.BindingAccountActivity;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.ui.init.BindMobileActivity;
import com.talnetec.ixvaren.ui.init.PasswordForgottenActivity;
import com.talnetec.ixvaren.ui.init.PasswordResetActivity;
import com.talnetec.ixvaren.ui.init.RegisterActivity;
import com.talnetec.ixvaren.ui.my.MyEmailSettingActivity;
import com.talnetec.ixvaren.ui.my.setting.MySettingActivity;
import com.talnetec.ixvaren.util.TerminalConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The sign-in side (jobs S5-S9) against the stand-in server: account sign-in with the checks before
 * the main screen, register, forgotten password, change password and bind a mobile, fill in the
 * profile the entry check asks for; and the mistakes the forms catch.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Both fields are replaced in setUp before every test; login is the screen each flow starts
     * from.
     */
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        // App.Logger.toast is static, so it is cleared here along with the state reset clears.
        App.Logger.toast = null;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next intent the screen started, fails if it targets another class, and builds that
     * activity from it. The intent is consumed, so a second call sees the one after it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The wait only peeks, leaving the intent queued until the assertion takes it.
     */
    private static void waitForActivity(Activity from, Class<?> cls) throws Exception {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The code the server sent to the mobile (the user reads it in a text message). */
    private String sentCode(String mobile) {
        // Returns the first row for the mobile, or null when none is left; the tests use null to
        // tell that a code has been spent.
        for (JsonElement e : server.store.table("verify_codes")) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return e.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    private BindingAccountActivity accountSignIn(String account, String password) {
        login.findViewById(R.id.btn_account_login).performClick();
        BindingAccountActivity bind = next(login, BindingAccountActivity.class);
        setText(bind, R.id.edt_account, account);
        setText(bind, R.id.edt_password, password);
        bind.findViewById(R.id.btn_binding_account_and_login).performClick();
        return bind;
    }

    @Test
    public void accountSignInPassesTheChecksIntoMain() throws Exception {
        BindingAccountActivity bind = accountSignIn("lisi", "123456");
        // not yet agreed on this device: the user agreement first
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) agreement.findViewById(R.id.cb_agreement)).setChecked(true);
        agreement.findViewById(R.id.tv_agreement_continue).performClick();

        TestSupport.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        // the main screen as the only task, so a later sign-out shows one sign-in screen
        assertTrue((shadowOf(bind).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitForActivity(bind, MainActivity.class);
        // The binding screen and the login screen beneath it both finish once the main screen
        // starts.
        assertTrue(bind.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("李四", App.getCurrentUser().getUserName());
        assertTrue(App.getCurrentUser().isStudent());
        // The password typed for account sign-in is kept locally.
        assertEquals("123456", AppLocalCache.getPassword());
        // The terminal configuration loaded during sign-in lists two profile items for this user.
        assertEquals(2, TerminalConfigUtil.getTerminalConfig().getProfileInfoConfigItems().size());
    }

    @Test
    public void registerWithTheCodeSentToTheMobile() throws Exception {
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        setText(register, R.id.edt_account, "13900000001");
        // 000000 fills the field so the wait below can see it being emptied when the fetch
        // completes.
        setText(register, R.id.edt_verify_code, "000000");
        register.findViewById(R.id.btn_fecth_verify_code).performClick();
        // the code comes by text message only: the answer clears the old one for it
        TestSupport.waitFor(() -> text(register, R.id.edt_verify_code).isEmpty());
        setText(register, R.id.edt_verify_code, sentCode("13900000001"));

        setText(register, R.id.edt_user_name, "赵六");
        setText(register, R.id.edt_password, "abc123");
        setText(register, R.id.edt_password_repeat, "abc123");
        register.findViewById(R.id.btn_apply_register).performClick();
        waitForActivity(register, MainActivity.class);
        // signed in: the sign-in screen under it closes, as after account login
        assertTrue(login.isFinishing());
        // The row found here is read again after the password change without a new lookup, so
        // store updates show in it in place.
        JsonObject user = server.store.find("users", "mobile", "13900000001");
        assertEquals("赵六", user.get("username").getAsString());
        assertEquals("赵六", App.getCurrentUser().getUserName());
        // Registering spends the code: no verify_codes row is left for the mobile.
        assertNull(sentCode("13900000001"));

        // 设置 → 修改密码 takes the password just registered as the old one
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        setText(reset, R.id.edt_old_password, "abc123");
        setText(reset, R.id.edt_password, "abc456");
        setText(reset, R.id.edt_password_repeat, "abc456");
        reset.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(reset::isFinishing);
        assertEquals("abc456", user.get("password").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetByMobileCode() throws Exception {
        // Like the other tests that call this, it does not answer the agreement dialog the first
        // test handles.
        AppLocalCache.setNoLongerDisclaimer();
        // signed in through OP, no password kept: 修改密码 goes by the mobile code as well
        TestSupport.signIn("lisi");
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_modify_password).performClick();
        // Only the target class is checked; the opened screen is not used further.
        next(settings, PasswordForgottenActivity.class);

        login.findViewById(R.id.tv_forget_password).performClick();
        PasswordForgottenActivity forgotten = next(login, PasswordForgottenActivity.class);
        setText(forgotten, R.id.edt_account, "13800000002");
        setText(forgotten, R.id.edt_verify_code, "000000");
        forgotten.findViewById(R.id.btn_fecth_verify_code).performClick();
        TestSupport.waitFor(() -> text(forgotten, R.id.edt_verify_code).isEmpty());
        setText(forgotten, R.id.edt_verify_code, sentCode("13800000002"));

        forgotten.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> shadowOf(forgotten).peekNextStartedActivity() != null);
        // The intent is kept so a second reset screen can be opened later with the same code.
        Intent resetIntent = shadowOf(forgotten).peekNextStartedActivity();
        PasswordResetActivity reset = next(forgotten, PasswordResetActivity.class);
        // only the new password, twice
        assertEquals(android.view.View.GONE, reset.findViewById(R.id.edt_old_password).getVisibility());
        setText(reset, R.id.edt_password, "newpass1");
        setText(reset, R.id.edt_password_repeat, "newpass1");
        reset.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(reset::isFinishing);
        // Row id 2 is the account signed in at the start of this test, the one holding mobile
        // 13800000002.
        assertEquals("newpass1", server.store.byId("users", 2).get("password").getAsString());
        assertNull(sentCode("13800000002"));

        // the code is spent: a second reset with it is refused
        PasswordResetActivity again = Robolectric.buildActivity(PasswordResetActivity.class, resetIntent).setup().get();
        setText(again, R.id.edt_password, "newpass2");
        setText(again, R.id.edt_password_repeat, "newpass2");
        again.findViewById(R.id.btn_ok).performClick();
        // The refusal shows as a toast, and the server row keeps the first new password.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", server.store.byId("users", 2).get("password").getAsString());

        // the old password is refused, the new one signs in
        BindingAccountActivity bind = accountSignIn("13800000002", "123456");
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        setText(bind, R.id.edt_password, "newpass1");
        bind.findViewById(R.id.btn_binding_account_and_login).performClick();
        waitForActivity(bind, MainActivity.class);
        assertEquals("李四", App.getCurrentUser().getUserName());
    }

    @Test
    public void bindAMobileThenChangeThePasswordAndSignInAgain() throws Exception {
        AppLocalCache.setNoLongerDisclaimer();
        waitForActivity(accountSignIn("lisi", "123456"), MainActivity.class);
        // The main and settings screens are built directly, so the sign-out after the password
        // change has a main screen to start LoginActivity from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();

        settings.findViewById(R.id.tv_bind_mobile).performClick();
        BindMobileActivity bindMobile = next(settings, BindMobileActivity.class);
        // lisi is a student: a number outside the school's partner segments is questioned first
        setText(bindMobile, R.id.edt_mobile, "13700000007");
        bindMobile.findViewById(R.id.btn_fecth_verify_code).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Declining the number clears the field, and no code is sent for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click posted before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("", text(bindMobile, R.id.edt_mobile));
        assertNull(sentCode("13700000007"));
        setText(bindMobile, R.id.edt_mobile, "13900000007");
        bindMobile.findViewById(R.id.btn_fecth_verify_code).performClick();
        // This fetch clears no field, so the wait is on the code row appearing instead.
        TestSupport.waitFor(() -> sentCode("13900000007") != null);
        setText(bindMobile, R.id.edt_verify_code, sentCode("13900000007"));
        bindMobile.findViewById(R.id.btn_bind).performClick();
        TestSupport.waitFor(bindMobile::isFinishing);
        assertEquals("13900000007", server.store.byId("users", 2).get("mobile").getAsString());
        assertEquals("13900000007", App.getCurrentUser().getPhoneNumber());

        settings.findViewById(R.id.tv_modify_password).performClick();
        PasswordResetActivity reset = next(settings, PasswordResetActivity.class);
        setText(reset, R.id.edt_old_password, "123456");
        setText(reset, R.id.edt_password, "654321");
        setText(reset, R.id.edt_password_repeat, "654321");
        reset.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(reset::isFinishing);
        assertEquals("654321", server.store.byId("users", 2).get("password").getAsString());
        // signed out: to the sign-in screen
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        login = next(main, LoginActivity.class);
        // Sign-out also removes the logged-in user from the local database.
        assertNull(UserDao.getInstance().getLoginedUser());
        // The newly bound mobile works as the account name together with the new password.
        waitForActivity(accountSignIn("13900000007", "654321"), MainActivity.class);
    }

    @Test
    public void profileCheckAsksForTheMissingEmail() throws Exception {
        AppLocalCache.setNoLongerDisclaimer();
        // An empty email on the server row makes the entry check send the sign-in to
        // FillInPersonalProfileActivity before the main screen.
        server.store.byId("users", 1).addProperty("email", "");
        BindingAccountActivity bind = accountSignIn("zhangsan", "123456");
        TestSupport.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        FillInPersonalProfileActivity fill = next(bind, FillInPersonalProfileActivity.class);

        // header_right submits the form; with the email still empty, a toast asks for it and the
        // page stays open.
        fill.findViewById(R.id.header_right).performClick();
        assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(fill.isFinishing());

        ((LinearLayout) fill.findViewById(R.id.ll_item_container)).getChildAt(0).performClick();
        Intent emailIntent = shadowOf(fill).getNextStartedActivity();
        MyEmailSettingActivity email = Robolectric.buildActivity(MyEmailSettingActivity.class, emailIntent).setup().get();
        setText(email, R.id.edt_my_email, "zs@school.edu");
        // The result is delivered by hand: the email screen is finished, and whatever result
        // intent it set is passed to the profile page with RESULT_OK.
        email.finish();
        shadowOf(fill).receiveResult(emailIntent, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        LinearLayout items = (LinearLayout) fill.findViewById(R.id.ll_item_container);
        // The wait ends when the item shows the address; the server row is then checked to hold it
        // as well.
        TestSupport.waitFor(() -> "zs@school.edu".equals(((TextView) items.getChildAt(0).findViewById(R.id.tv_value)).getText().toString()));
        assertEquals("zs@school.edu", server.store.byId("users", 1).get("email").getAsString());

        fill.findViewById(R.id.header_right).performClick();
        // With the email filled in, the page finishes and the sign-in goes on to the main screen.
        assertTrue(fill.isFinishing());
        waitForActivity(bind, MainActivity.class);
    }

    @Test
    public void formsCatchMistakes() throws Exception {
        // an empty password is not sent
        BindingAccountActivity bind = accountSignIn("lisi", "");
        // The empty password is caught on the device, so the toast is there at once without a
        // wait.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // a wrong one is refused by the server
        setText(bind, R.id.edt_password, "1234567");
        bind.findViewById(R.id.btn_binding_account_and_login).performClick();
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No current user is set after a refused sign-in.
        assertNull(App.getCurrentUser());

        // two passwords that differ
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        setText(register, R.id.edt_account, "13900000001");
        setText(register, R.id.edt_verify_code, "000000");
        setText(register, R.id.edt_user_name, "赵六");
        setText(register, R.id.edt_password, "abc123");
        setText(register, R.id.edt_password_repeat, "abc124");
        register.findViewById(R.id.btn_apply_register).performClick();
        // The mismatch is caught before any request is sent, so this is checked without waiting.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // a code the server did not send
        setText(register, R.id.edt_password_repeat, "abc123");
        register.findViewById(R.id.btn_apply_register).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No code was fetched for this mobile, so 000000 is refused and no users row is created.
        assertNull(server.store.find("users", "mobile", "13900000001"));
    }
}
