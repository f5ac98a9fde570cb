/*
 * Settings menu screen: onCreate wires six rows to this activity's onClick, which opens the
 * matching screen by view id. Changing the password picks one of two screens depending on whether
 * AppLocalCache holds a password. Logging out posts OnPostLogoutEvent and then closes this screen.
 */
package com.talnetec.ixvaren.ui.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.init.BindMobileActivity;
import com.talnetec.ixvaren.ui.init.PasswordForgottenActivity;
import com.talnetec.ixvaren.ui.init.PasswordResetActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置：修改密码、绑定手机、黑名单、意见反馈、关于、退出登录
 */
public class MySettingActivity extends BaseHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        setHeaderCenterTextRes(R.string.settings);

        // Each row uses the activity itself as its listener, so every tap arrives in onClick below
        // and is told apart by view id.
        findViewById(R.id.tv_modify_password).setOnClickListener(this);
        findViewById(R.id.tv_bind_mobile).setOnClickListener(this);
        findViewById(R.id.tv_blacklist).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; an id that matches none of the six cases below
        // falls through and does nothing more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_modify_password:
                // the old password is checked against the one account sign-in keeps; an OP sign-in
                // keeps none, so there the new one is set by a code sent to the mobile
                startActivity(new Intent(this, TextUtils.isEmpty(AppLocalCache.getPassword())
                        ? PasswordForgottenActivity.class : PasswordResetActivity.class));
                break;
            case R.id.tv_bind_mobile:
                startActivity(new Intent(this, BindMobileActivity.class));
                break;
            case R.id.tv_blacklist:
                startActivity(new Intent(this, ManageBlacklistActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_logout:
                // 主界面收到后清除登录信息，回到登录
                EventBus.getDefault().post(new OnPostLogoutEvent());
                // Closed right after posting; the logout work itself is left to whichever
                // subscriber receives the event.
                finish();
                break;
        }
    }
}
