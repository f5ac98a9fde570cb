/*
 * Sets or changes a password in one of two modes chosen by the "account" intent extra. With an
 * account, which PasswordForgottenActivity sends along with its verified code, it resets that
 * account's password through TrustAppBiz. Without one, it changes the logged-in user's password
 * through UserBiz after matching the old password against AppLocalCache. The window is marked
 * secure, and on success a mode-specific EventBus event is posted before the screen closes.
 */
package com.talnetec.ixvaren.ui.init;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.TrustAppBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.event.OnPostModifyPasswordEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class PasswordResetActivity extends BaseActivity {


    private EditText edtOldPwd;
    private EditText edtPwd;
    private EditText edtPwdRepeat;
    // 找回密码时为要重设密码的账号和它的验证码；修改登录用户的密码时为空
    private String account;
    private String verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while passwords
        // are typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_password_reset);

        edtOldPwd = (EditText) findViewById(R.id.edt_old_password);
        edtPwd = (EditText) findViewById(R.id.edt_password);
        edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);
        account = getIntent().getStringExtra("account");
        verify = getIntent().getStringExtra("verify");
        // In reset mode the old password is not asked for, so its field is hidden.
        if (account != null) {
            edtOldPwd.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(edtPwd);
                updatePassword();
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
     * Validates in this order: old password present and equal to the cached one (change mode
     * only); new password present; new differs from old; repeat present; new length within range;
     * repeat equals new. The first failure shows its message, focuses its field and stops.
     */
    private void updatePassword() {
        final String oldPwd = edtOldPwd.getText().toString().trim();
        final String newPwd = edtPwd.getText().toString().trim();
        String newPwdRepeat = edtPwdRepeat.getText().toString().trim();
        if (account == null && StringUtil.isEmpty(oldPwd)) {
            App.Logger.t(this, R.string.please_input_old_password);
            edtOldPwd.requestFocus();
            return;
        }

        if (account == null && !oldPwd.equals(AppLocalCache.getPassword())) {
            App.Logger.t(this, R.string.old_password_error);
            edtOldPwd.requestFocus();
            return;
        }

        if (StringUtil.isEmpty(newPwd)) {
            App.Logger.t(this, R.string.please_input_new_password);
            edtPwd.requestFocus();
            return;
        }

        if (oldPwd.equals(newPwd)) {
            App.Logger.t(this, R.string.new_pwd_can_not_be_same_as_old_pwd);
            edtPwd.requestFocus();
            return;
        }

        if (StringUtil.isEmpty(newPwdRepeat)) {
            App.Logger.t(this, R.string.please_input_new_password_repeat);
            edtPwdRepeat.requestFocus();
            return;
        }
        // The length bound is inclusive on the trimmed text: 6 to 16 characters. For example,
        // "abc12" (5) is rejected with msg_pwd_out_range, while "abc123" (6) passes on to the
        // repeat comparison.
        if (edtPwd.getText().toString().trim().length() >= 6
                && edtPwd.getText().toString().trim().length() <= 16) {
            if (newPwd.equals(newPwdRepeat)) {
                doUpdatePassword(newPwd);
            } else {
                App.Logger.t(PasswordResetActivity.this, R.string.msg_password_not_same);
                edtPwdRepeat.requestFocus();
            }
        } else {
            App.Logger.t(PasswordResetActivity.this, R.string.msg_pwd_out_range);
            edtPwd.requestFocus();
        }
    }

    private void doUpdatePassword(final String password) {
        updatePasswordTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {


            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(PasswordResetActivity.this, R.string.reset_password_success);
                // Reset mode posts OnPostModifyPasswordEvent with the account. Change mode posts
                // OnPostLogoutEvent.
                EventBus.getDefault().post(account != null ? new OnPostModifyPasswordEvent(account) : new OnPostLogoutEvent());
                finish();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Reset mode sends the account, the code forwarded from PasswordForgottenActivity
                // and the new password. Change mode sends only the new password.
                if (account != null) {
                    TrustAppBiz.resetPassword(account, verify, password);
                    return null;
                }
                UserBiz.updatePassword(password);
                return null;
            }
        };
        updatePasswordTask.execute();
    }

    private BizDataAsyncTask<Void> updatePasswordTask;

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        if (updatePasswordTask != null) {
            updatePasswordTask.cancel(true);
        }
    }
}
