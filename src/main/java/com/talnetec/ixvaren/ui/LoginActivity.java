package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.facelogin.event.CloseLoginEvent;
import com.talnetec.ixvaren.facelogin.ui.BindingAccountActivity;
import com.talnetec.ixvaren.ui.init.PasswordForgottenActivity;
import com.talnetec.ixvaren.ui.init.RegisterActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录入口：账号密码登录（BindingAccountActivity）、注册、找回密码。登录完成（CloseLoginEvent）后关闭。
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.btn_account_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_account_login:
                BindingAccountActivity.start(this);
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, PasswordForgottenActivity.class));
                break;
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseLoginEvent(CloseLoginEvent event) {
        finish();
    }
}
