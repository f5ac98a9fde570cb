/*
 * Binds a mobile number to the current user through a two-step flow: first a verification code is
 * requested, then the number and the entered code are submitted together. When the is_support_avd
 * resource flag is set and the current user is a student, the number first goes through a segment
 * check, and terminal config may supply an on-screen hint. A successful code request starts a
 * 60-second countdown on the fetch button, driven by countdownHandler and the shared countdown
 * field. Each async task is kept in a field so onDestroy can cancel it.
 */
package com.talnetec.ixvaren.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.TrustAppBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.VASBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.terminal.TerminalConfig;
import com.talnetec.ixvaren.model.terminal.profile.BaseConfigItem;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.LoginActivity;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.util.TerminalConfigUtil;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BindMobileActivity extends BaseActivity {
    private EditText edtMobile;
    private EditText edtVerifyCode;
    private Button btnFecthVerifyCode;
    private boolean needStartMainActivity;

    /**
     * Seconds left on the fetch button. doRequestVerficationCode sets it to 60 and
     * countdownHandler decrements it once per tick.
     */
    private int countdown;
    private BizDataAsyncTask<Void> bindTask;
    /**
     * Each message draws the current value, decrements it and reposts itself one second later
     * until it reaches zero. Trace from 60: the ticks show 60s down to 2s. On the 59th-second tick
     * it draws 1s, drops to 0 and at once restores the clickable button and its label, so 1s is
     * never left on screen.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnFecthVerifyCode.setText(countdown + "s");
            countdown--;
            if (countdown == 0) {
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            } else {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        needStartMainActivity = getIntent().getBooleanExtra("key_boolean", false);
        init();
    }

    private void init() {
        findViewById(R.id.btn_bind).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
        btnFecthVerifyCode.setOnClickListener(this);
        TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
        tvLogout.setVisibility(View.GONE);
        tvLogout.setOnClickListener(this);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint);

        // The hint is looked for only when both the resource flag and the student check hold.
        // Otherwise the hint view stays as the layout defines it.
        if (getResources().getBoolean(R.bool.is_support_avd) && App.getCurrentUser().isStudent()) {
            // Any exception while reading the config is swallowed, and the hint is simply not
            // shown.
            try {
                TerminalConfig terminalConfig = TerminalConfigUtil.getTerminalConfig();
                if (terminalConfig == null) {
                    return;
                }
                List<BaseConfigItem> profileInfoConfigItems = terminalConfig.getProfileInfoConfigItems();
                if (profileInfoConfigItems == null || profileInfoConfigItems.size() <= 0) {
                    return;
                }

                // Only the first item tagged "mobile" is used. The return ends the search whether
                // or not that item has a hint.
                for (BaseConfigItem item : profileInfoConfigItems) {
                    if (item.getTag().equals("mobile")) {
                        if (!StringUtil.isEmpty(item.getHint())) {
                            tvHint.setVisibility(View.VISIBLE);
                            // Passes the hint, with a pattern matching http/https URLs, to
                            // setSpanContent for display.
                            WeiboContentUtil.setSpanContent(this, tvHint, item.getHint(), "((http://|https://){1}([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w-./?%&#;=]*)?)");
                        }
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                bind();
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_fecth_verify_code:
                requestVerficationCode();
                break;

            case R.id.tv_logout:
                UserDao.getInstance().clearUser();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }


    /**
     * Validates the trimmed fields in order, showing a message and focusing the first empty one.
     * With checkMobileOnly true, only the number must be non-empty, which is what a code request
     * needs. Binding passes false so the code is required too.
     */
    private boolean checkForm(boolean checkMobileOnly) {
        String mobile = edtMobile.getText().toString().trim();
        String verifyCode = edtVerifyCode.getText().toString().trim();

        if (StringUtil.isEmpty(mobile)) {
            App.Logger.t(this, R.string.bind_mobile_hint_mobile);
            edtMobile.requestFocus();
            return false;
        }

        if (checkMobileOnly) {
            return true;
        }

        if (StringUtil.isEmpty(verifyCode)) {
            App.Logger.t(this, R.string.msg_verification_code_empty);
            edtVerifyCode.requestFocus();
            return false;
        }

        return true;
    }

    private void requestVerficationCode() {
        SoftInputUtil.hideSoftKeyboard(edtMobile);

        if (checkForm(true)) {
            // Uses the same flag-and-student condition as init. Matching users go through
            // checkSegmentNumber, which may itself call doRequestVerficationCode. Others request
            // the code directly.
            if (getResources().getBoolean(R.bool.is_support_avd) && App.getCurrentUser().isStudent()) {
                checkSegmentNumber();
            } else {
                doRequestVerficationCode();
            }
        }
    }

    private void doRequestVerficationCode() {
        // The countdown starts only in onExecuteSucceeded, so a failed request leaves the button
        // usable. The returned code string is not used.
        verifCodeTask = new BizDataAsyncTask<String>(getSimpleLoadingView()) {

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String verifyCode = TrustAppBiz.sendMobileVerify(edtMobile.getText().toString()
                        .trim());
                return verifyCode;
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                App.Logger.t(BindMobileActivity.this, R.string.verification_code_requesting, 1);

                // Disabling the button before the first tick blocks a second request while the
                // countdown runs.
                countdown = 60;
                btnFecthVerifyCode.setClickable(false);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
                countdownHandler.sendEmptyMessage(0);
            }
        };
        verifCodeTask.execute();
    }

    BizDataAsyncTask<String> verifCodeTask = null;

    private void checkSegmentNumber() {
        // Runs the segment check on the trimmed number, then decides in onExecuteSucceeded whether
        // to request the code.
        checkSegmentNumberTask = new BizDataAsyncTask<VASBiz.CheckResult>(true, getSimpleLoadingView()) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // A false result reaching onPostExecute shows a generic failure toast on top of
                // whatever the base class does.
                if (!aBoolean) {
                    App.Logger.t(BindMobileActivity.this, R.string.get_verification_code_failure);
                }
            }

            @Override
            protected VASBiz.CheckResult doExecute() throws ZYException, BizFailure {
                VASBiz.CheckResult result = VASBiz.checkSegmentNumber(edtMobile.getText().toString().trim());
                return result;
            }

            @Override
            protected void onExecuteSucceeded(VASBiz.CheckResult result) {
                // Results 1 and 2 request the code at once. Any other value shows the server's
                // hint with two choices: continue binding with this number, or change it.
                if (result.getResult() == 1 || result.getResult() == 2) {
                    doRequestVerficationCode();
                } else {
                    new PromptOkCancel(BindMobileActivity.this) {
                        @Override
                        protected void onOk() {
                            doRequestVerficationCode();
                        }

                        @Override
                        protected void onCancel() {
                            super.onCancel();

                            // Choosing to change the number clears the field and focuses it, so
                            // the user must type a new one before retrying.
                            edtMobile.setText("");
                            edtMobile.requestFocus();
                        }
                    }.show(getString(R.string.prompt), result.getHint(), R.string.continue_bind, R.string.change_mobile);
                }
            }
        };
        checkSegmentNumberTask.execute();
    }

    private BizDataAsyncTask<VASBiz.CheckResult> checkSegmentNumberTask = null;

    private void bind() {
        if (checkForm(false)) {
            SoftInputUtil.hideSoftKeyboard(edtMobile);
            doBind();
        }
    }

    /**
     * Sends the trimmed number and code to UserBiz.bindMobile. Nothing local changes until the
     * server call succeeds.
     */
    private void doBind() {
        bindTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.bindMobile(edtMobile.getText().toString().trim(), edtVerifyCode.getText()
                        .toString().trim());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                User currentUser = App.getCurrentUser();
                // The phone number is set on the current user before cacheAuthInfo so the cached
                // copy includes it. The event is posted afterwards so subscribers read the updated
                // user.
                currentUser.setPhoneNumber(edtMobile.getText().toString().trim());
                App.cacheAuthInfo(currentUser, true);
                EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
                finish();
            }
        };
        bindTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels every task that was started and drops pending countdown ticks, so no callback
        // touches this screen's views after it is destroyed.
        if (checkSegmentNumberTask != null) {
            checkSegmentNumberTask.cancel(true);
        }
        if (verifCodeTask != null) {
            verifCodeTask.cancel(true);
        }
        if (bindTask != null) {
            bindTask.cancel(true);
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
