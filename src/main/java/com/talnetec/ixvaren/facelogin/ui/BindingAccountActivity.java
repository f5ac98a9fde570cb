/*
 * Binds an account by logging in with a typed username and password. The input is validated, then
 * a BizDataAsyncTask fetches an OAuth token, the user's info and, when AVD support is enabled, the
 * terminal config. On success it stores the auth data, password and login flag, clears WebView
 * cookies, starts IMService, runs the IntoMainActivityInterceptor checks and posts
 * CloseLoginEvent. EventBus handlers react to password changes, device verification and
 * interceptor check results. A head image saved by the camera is loaded at creation, and a face
 * registration path uploads an image under an ID built from the logged-in user's id.
 */
package com.talnetec.ixvaren.facelogin.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.Oauth2Biz;
import com.talnetec.ixvaren.api.biz.TerminalBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostModifyPasswordEvent;
import com.talnetec.ixvaren.event.VerifyDeviceEvent;
import com.talnetec.ixvaren.facelogin.biz.APIService;
import com.talnetec.ixvaren.facelogin.conf.FaceLoginConfig;
import com.talnetec.ixvaren.facelogin.event.CloseLoginEvent;
import com.talnetec.ixvaren.facelogin.exception.FaceError;
import com.talnetec.ixvaren.facelogin.model.RegResult;
import com.talnetec.ixvaren.facelogin.utils.ImageSaveUtil;
import com.talnetec.ixvaren.facelogin.utils.OnResultListener;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.intercept.IntoMainActivityInterceptor;
import com.talnetec.ixvaren.ui.intercept.event.OnOneCheckCompletedEvent;
import com.talnetec.ixvaren.util.TerminalConfigUtil;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity itself is the click listener for both buttons, through onClick.
 */
public class BindingAccountActivity extends BaseActivity {

    private EditText edtAccount;
    private EditText edtPassword;
    /**
     * Kept as a field so onDestroy can cancel a login that is still running.
     */
    private BizDataAsyncTask<Auth> loginTask;
    /**
     * Assigned only in onExecuteSucceeded, and onOneCheckCompletedEvent forwards check results to
     * it.
     */
    private IntoMainActivityInterceptor interceptor;
    /**
     * First holds the typed credentials for the token request, then is replaced by the user info
     * from the server, whose id faceReg uses.
     */
    private User loginUser;

    private String facePath;
    /**
     * Owned by this activity: it is recycled before being replaced in init and again in onDestroy.
     */
    private Bitmap mHeadBmp;

    /**
     * Bound to the main looper so toast can be called from any thread, such as the face API
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, BindingAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window secure, so its contents, including the password field, are kept out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_binding_account);
        // Must follow setContentView, because it looks up fl_root in the inflated layout.
        measureKeyboardheight();
        init();
        initView();
    }

    /**
     * 测量键盘高度
     */
    private void measureKeyboardheight() {
        final ViewTreeObserver decorView = ((FrameLayout) findViewById(R.id.fl_root)).getViewTreeObserver();
        // Runs on every layout pass and is never removed. A non-zero height overwrites the cached
        // value, while zero (keyboard hidden) is ignored, so the last seen height is kept.
        decorView.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int keyboardHeight = SoftInputUtil.measureSoftKeyboard(BindingAccountActivity.this);
                if (keyboardHeight != 0) {
                    AppLocalCache.saveLastKeyboardHeight(keyboardHeight);
                }
            }
        });
    }

    private void init() {
        // Resolves the path of the camera image named head_tmp.jpg and decodes it into mHeadBmp.
        facePath = ImageSaveUtil.loadCameraBitmapPath(this, "head_tmp.jpg");
        if (mHeadBmp != null) {
            mHeadBmp.recycle();
        }
        mHeadBmp = ImageSaveUtil.loadBitmapFromPath(this, facePath);
    }

    private void initView() {
        ((ImageView) findViewById(R.id.iv_icon_login)).setImageResource(R.drawable.icon);
        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_binding_account_and_login).setOnClickListener(this);
        findViewById(R.id.tv_back_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_binding_account_and_login:
                bindingAccountAndLogin();
                break;
            case R.id.tv_back_login:
                finish();
                break;
        }
    }

    private void bindingAccountAndLogin() {
        // The account is trimmed but the password is not, so spaces count toward the password
        // length. The checks run in order, and the first failure shows a message, focuses its
        // field and stops.
        String account = edtAccount.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (StringUtil.isEmpty(account)) {
            App.Logger.t(App.getAppContext(), R.string.msg_account_empty);
            edtAccount.requestFocus();
            return;
        }
        if (StringUtil.isEmpty(password)) {
            App.Logger.t(App.getAppContext(), R.string.msg_password_empty);
            edtPassword.requestFocus();
            return;
        }
        // For example, "abc12" (5 characters) is rejected and "abc123" (6) passes.
        if (password.length() < 6) {
            App.Logger.t(App.getAppContext(), R.string.msg_password_less_than_six);
            edtPassword.requestFocus();
            return;
        }
        SoftInputUtil.hideSoftKeyboard(edtAccount);
        doBindingAccountAndLogin(account, password);
    }

    private void doBindingAccountAndLogin(final String account, final String password) {
        // doExecute makes the three server calls in sequence and onExecuteSucceeded applies the
        // result. The simple loading view is handed to the task.
        loginTask = new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {
            // avd的扩展功能配置信息
            private String terminalConfigJson;

            @Override
            protected Auth doExecute() throws ZYException, BizFailure {
                loginUser = new User(account, password);
                // The token must come first, because the user info request is authorized with it.
                Token token = Oauth2Biz.accessToken(loginUser);
                loginUser = UserBiz.getUserInfo(token.getAccessToken());
                if (getResources().getBoolean(R.bool.is_support_avd)) {
                    // Any failure fetching the terminal config becomes a ZYException with the
                    // login_failure text, so the whole login fails.
                    try {
                        terminalConfigJson = TerminalBiz.getTerminalConfig(token.getAccessToken());
                    } catch (Exception e) {
                        throw new ZYException(getString(R.string.login_failure));
                    }
                }
                return new Auth(token.getAccessToken(), loginUser);
            }

            @Override
            protected void onExecuteSucceeded(Auth auth) {
                // The auth data, password and login flag are saved before cookies are cleared and
                // the core service is started.
                cacheAuthInfo(auth);
                AppLocalCache.savePassword(password);
                AppLocalCache.setLogin();
                //clear webview cache
                clearWebViewCache();
                TerminalConfigUtil.saveTerminalConfig(terminalConfigJson);
                // 开启应用核心服务
                startService(new Intent(BindingAccountActivity.this, IMService.class));
                interceptor = new IntoMainActivityInterceptor(BindingAccountActivity.this);
                interceptor.check();
                // Posted last, after the interceptor checks have started.
                EventBus.getDefault().post(new CloseLoginEvent());
            }
        };
        loginTask.execute();
    }

    public void clearWebViewCache() {
        // CookieSyncManager is initialised before removing cookies, which older Android versions
        // require before CookieManager is used.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    private void cacheAuthInfo(Auth auth) {
        App.cacheAuthInfo(auth, true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a login still in flight so its callbacks do not act on a destroyed activity.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        if (mHeadBmp != null) {
            mHeadBmp.recycle();
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true lets the @Subscribe handlers below receive events.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyPasswordEvent(OnPostModifyPasswordEvent event) {
        // Prefills the account from the event and moves focus to the password field.
        edtAccount.setText(event.getAccount());
        edtPassword.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyDeviceEvent(VerifyDeviceEvent event) {
        Intent intent = new Intent(this, WebAppActivity.class);
        // The account is URL-encoded (for example "a b" becomes "a%20b"), while the installation
        // device id is appended as it is.
        intent.putExtra("url", AppConfig.VERIFY_DEVICE_INFO_URL + "?code="
                + Uri.encode(edtAccount.getText().toString().trim()) + "&device_id=" + Installation.id(App.getAppContext()));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOneCheckCompletedEvent(OnOneCheckCompletedEvent event) {
        // Hands the finished check's tag to the interceptor created after a successful login.
        interceptor.onOneCheckCompleted(event.getCheckerTag());
    }

    private void reg(String path) {
        // A blank account name or a missing image file is logged and stops registration before any
        // upload.
        if (TextUtils.isEmpty(edtAccount.getText().toString().trim())){
            Log.e("FaceLogin","姓名不能为空");
            return;
        }
        File imgFile = new File(path);
        if (!imgFile.exists()) {
            Log.e("FaceLogin","文件不存在");
            return;
        }
        faceReg(imgFile);
    }

    /**
     * 人脸注册
     *
     * */
    private void faceReg(File file) {
        String name= edtAccount.getText().toString().trim();
        // The face ID is the configured prefix joined to the logged-in user's id, so it relies on
        // loginUser holding the server's user.
        String faceID= FaceLoginConfig.faceIDPrefix+loginUser.getId();
        // A successful result is only logged, while a failure shows a toast through the
        // main-thread handler.
        APIService.getInstance().reg(new OnResultListener<RegResult>() {
            @Override
            public void onResult(RegResult result) {
                Log.i("wtf","reg orientation->"+result.getJsonRes());
            }

            @Override
            public void onError(FaceError error) {
                toast("注册失败");
            }
        },file,faceID, name);
    }

    private void toast(final String text) {
        // Posting to the main-looper handler lets callers on any thread show the message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BindingAccountActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }


}
