/*
 * Handles the first step of password recovery: sends a verification code for an account and checks
 * the code before handing off to PasswordResetActivity. Fetching the code starts a 60-second
 * countdown on the fetch button right away, and the countdown is rolled back if the request fails.
 * A fetched code is written straight into the code field. Tasks are cancelled in onPreFinish, and
 * countdown messages are cleared in onDestroy.
 */
package com.talnetec.ixvaren.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.TrustAppBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;

public class PasswordForgottenActivity extends BaseActivity {
    private EditText edtAccount;
    private EditText edtVerifyCode;
    private Button btnFecthVerifyCode;

    private int countdown;
    /**
     * Ticks the same way as in BindMobileActivity: labels run from 60s to 2s, then the button is
     * restored after about 59 seconds.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnFecthVerifyCode.setText(countdown + "s");
            countdown--;
            if (countdown == 0) {
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode
                        .setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            } else {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forgotten);

        // The account extra pre-fills the field, and a missing extra gives setText(null).
        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        edtAccount.setText(getIntent().getStringExtra("account"));

        btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
        btnFecthVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fecthVerifyCode();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkVerifyCode();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The emptiness check uses the untrimmed text, while the request sends the trimmed value.
     */
    private void fecthVerifyCode() {
        SoftInputUtil.hideSoftKeyboard(edtAccount);
        if (StringUtil.isEmpty(edtAccount.getText().toString()))
        {
            App.Logger.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
            return;
        }
        doFecthVerifyCode();

        // 不等待请求结果，直接开始倒计时
        countdown = 60;
        // The fetch button is disabled here, before the response arrives. Only onExecuteFailure
        // below re-enables it early.
        btnFecthVerifyCode.setClickable(false);
        btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
        countdownHandler.sendEmptyMessage(0);
    }

    private void doFecthVerifyCode() {
        // This task is built without a loading view, unlike the check task, so the screen stays
        // usable while the countdown runs.
        verifCodeTask = new BizDataAsyncTask<String>() {

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String verifCode = TrustAppBiz.sendVerifyForPwd(edtAccount.getText().toString().trim());
                return verifCode;
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The returned code is placed into the code field, so the user can submit without
                // typing it.
                edtVerifyCode.setText(result);
            }


            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);

                // 获取验证码失败，立即结束倒计时
                countdownHandler.removeMessages(0);
                btnFecthVerifyCode.setClickable(true);
                btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
                btnFecthVerifyCode.setText(R.string.fetch_verify_code);
            }


        };
        verifCodeTask.execute();
    }

    BizDataAsyncTask<String> verifCodeTask = null;

    /**
     * Checks run in order: the account must be non-empty, then pass StringUtil.verifyPhoneNumber,
     * then the code must be non-empty. The first failure shows its message, focuses its field and
     * stops.
     */
    private void checkVerifyCode() {
        final String phoneNumber = edtAccount.getText().toString().trim();
        final String verificationCode = edtVerifyCode.getText().toString().trim();
        if (StringUtil.isEmpty(phoneNumber))
        {
            App.Logger.t(PasswordForgottenActivity.this, R.string.msg_account_empty);
            edtAccount.requestFocus();
            return;
        }

        if (!StringUtil.verifyPhoneNumber(phoneNumber)) {
            App.Logger.t(this, R.string.msg_account_invalid);
            edtAccount.requestFocus();
            return;
        }

        if (StringUtil.isEmpty(verificationCode)) {
            App.Logger.t(this, R.string.msg_verification_code_empty);
            edtVerifyCode.requestFocus();
            return;
        }

        checkVerifCodeTask = new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {


            @Override
            protected void onExecuteSucceeded(Boolean result) {
                // Account and code go to the reset screen as the "account" and "verify" extras. A
                // non-null "account" there switches it into reset mode. This screen finishes so
                // Back does not return to it.
                Intent intent = new Intent(PasswordForgottenActivity.this, PasswordResetActivity.class);
                intent.putExtra("account", phoneNumber);
                intent.putExtra("verify", verificationCode);
                startActivity(intent);
                finish();
            }

            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                return TrustAppBiz.checkVerifyForPwd(phoneNumber
                        , verificationCode);
            }
        };
        checkVerifCodeTask.execute();

    }

    BizDataAsyncTask<Boolean> checkVerifCodeTask = null;

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        if (checkVerifCodeTask != null) {
            checkVerifCodeTask.cancel(true);
        }
        if (verifCodeTask != null) {
            verifCodeTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
