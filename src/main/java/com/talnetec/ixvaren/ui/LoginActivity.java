/*
 * Offers four entry points, two of which log in: OP login through OPAuthService.auth with a
 * result, and account login handed to BindingAccountActivity. In a background task, the OP
 * result's access token is exchanged for an app token and user info, which App.cacheAuthInfo
 * caches. The main screen is then started in a new, cleared task. The account path closes this
 * screen through CloseLoginEvent instead of a result.
 */
package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.facelogin.event.CloseLoginEvent;
import com.talnetec.ixvaren.facelogin.ui.BindingAccountActivity;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.ui.init.PasswordForgottenActivity;
import com.talnetec.ixvaren.ui.init.RegisterActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录入口：OP登录（同启动时的欢迎页）、账号密码登录（BindingAccountActivity）、注册、找回密码。
 * 登录完成（CloseLoginEvent）后关闭。
 */
public class LoginActivity extends BaseActivity {

    /**
     * onActivityResult matches this request code to pick out the OP authorization result.
     */
    private final static int REQUEST_CODE_OP_AUTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.btn_op_login).setOnClickListener(this);
        findViewById(R.id.btn_account_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_op_login:
                // Starts the OP authorization flow; its outcome arrives in onActivityResult under
                // REQUEST_CODE_OP_AUTH.
                OPAuthService.auth(this, REQUEST_CODE_OP_AUTH);
                break;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful OP result is handled; a cancelled result or any other request code
        // does nothing here.
        if (requestCode == REQUEST_CODE_OP_AUTH && resultCode == RESULT_OK) {
            // The OP authorization info arrives as a Serializable extra under auth_info. Its
            // access token, together with this app's OP client id, goes to scLogin.
            OPAuthInfo opAuthInfo = (OPAuthInfo) data.getSerializableExtra("auth_info");
            scLogin(opAuthInfo.getAccessToken(), getString(R.string.op_client_id));
        }
    }

    /**
     * As the welcome screen: the OP token for an app token and the user, cached; then the main screen.
     */
    private void scLogin(final String token, final String clientId) {
        new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {

            @Override
            protected Auth doExecute() throws ZYException, BizFailure {
                // Two server calls run in sequence: the OP token is exchanged for an app token,
                // then that app token fetches the user. If either throws, nothing is cached.
                Token token_ = UserBiz.accessToken(token, clientId);
                Auth auth = new Auth(token_.getAccessToken(), UserBiz.getUserInfo(token_.getAccessToken()));
                // The auth info is cached before onExecuteSucceeded, so it is in place by the time
                // the main screen is started.
                App.cacheAuthInfo(auth, true);
                return auth;
            }

            @Override
            protected void onExecuteSucceeded(Auth auth) {
                AppLocalCache.setLogin();
                startActivity(new Intent(LoginActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        }.execute();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Needed so onCloseLoginEvent receives the event posted when the account login path
        // finishes.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseLoginEvent(CloseLoginEvent event) {
        finish();
    }
}
