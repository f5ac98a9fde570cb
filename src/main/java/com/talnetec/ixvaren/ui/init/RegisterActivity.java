/*
 * Registers a new account from a phone number, verification code, user name and password, then
 * signs the user straight in. A fetch-code tap validates only the account, fires a background
 * request and starts a 60-second countdown driven by countdownHandler; the failure path of that
 * request cancels the countdown. A register tap validates the whole form, then one background task
 * registers, obtains an OAuth2 token and loads the user's info. On success the auth data and
 * password are cached, MainActivity is opened and a CloseLoginEvent is posted, and onDestroy stops
 * the countdown and both tasks.
 */
package com.talnetec.ixvaren.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.Oauth2Biz;
import com.talnetec.ixvaren.api.biz.TrustAppBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.facelogin.event.CloseLoginEvent;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity {
	private EditText edtAccount;
	private EditText edtPwd;
	private EditText edtPwdRepeat;	
	private EditText edtVerifyCode;
	private Button btnFecthVerifyCode;
	private EditText edtUserName;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window, which shows password fields, out of screenshots and
		// non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_register);
		init();
	}

	private void init() {
		((Button) findViewById(R.id.btn_apply_register)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtPwd = (EditText) findViewById(R.id.edt_password);
		edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);
		edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);		
		btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
        edtUserName = (EditText) findViewById(R.id.edt_user_name);
		// 设置点击事件
		btnFecthVerifyCode.setOnClickListener(this);
		// 初始化注册用户名、密码
		Intent intent = getIntent();
		// Extras, when present, prefill the account and password; the repeat field is never
		// prefilled, so the user must retype the password for checkForm to pass.
		if (intent.hasExtra("account")) {
			edtAccount.setText(intent.getStringExtra("account"));
		}
		if (intent.hasExtra("password")) {
			edtPwd.setText(intent.getStringExtra("password"));
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_apply_register:
			register();
			break;
			
		case R.id.btn_fecth_verify_code:	
			requestVerficationCode();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each message paints the remaining seconds and then decrements: from 60 it shows 60s, 59s and
	 * so on, and after 59 one-second reposts countdown hits 0, when the button is re-enabled and
	 * its label and background restored, so "1s" is overwritten at once. Only message what 0 is
	 * used, which removeMessages(0) elsewhere relies on.
	 */
	private Handler countdownHandler = new Handler() {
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
		};
	};	
	
	/**
	 * Seconds left on the fetch-code button; set to 60 before the first message and otherwise
	 * changed only by countdownHandler.
	 */
	private int countdown;
	
	/**
	 * Checks fields in a fixed order and stops at the first failure, showing its message and
	 * focusing that field. With forVerifyCode only a non-empty account is needed; otherwise
	 * verification code, user name, password, its length and its repeat follow. All values are
	 * trimmed first.
	 */
	private boolean checkForm(boolean forVerifyCode) {
		String phoneNumber = edtAccount.getText().toString().trim();
		String pwd = edtPwd.getText().toString().trim();
		String pwdRepeat = edtPwdRepeat.getText().toString().trim();
		String verifyCode = edtVerifyCode.getText().toString().trim();
        String userName = edtUserName.getText().toString().trim();
		
		if (StringUtil.isEmpty(phoneNumber)) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
			return false;
		}
		
		if (forVerifyCode) {
			return true;
		}
		if (StringUtil.isEmpty(verifyCode)) {
			App.Logger.t(this, R.string.msg_verification_code_empty);
			edtVerifyCode.requestFocus();
			return false;
		}
		if(StringUtil.isEmpty(userName)){
			App.Logger.t(this, R.string.msg_user_name_empty);
			edtUserName.requestFocus();
			return false;
		}		
		if (StringUtil.isEmpty(pwd)) {
			App.Logger.t(this, R.string.msg_password_empty);
			edtPwd.requestFocus();
			return false;
		}
		
		// Bounds are inclusive on the trimmed password: 6 and 20 characters pass, 5 or 21 fail.
		if (edtPwd.getText().toString().trim().length() < 6 || edtPwd.getText().toString().trim().length() > 20) {
			App.Logger.t(this, R.string.msg_pwd_out_range);
			edtPwd.requestFocus();
			return false;
		}
		// Both sides are trimmed, so a trailing space in only one field still matches.
		if (!pwd.equals(pwdRepeat)) {
			App.Logger.t(this, R.string.msg_password_not_same);
			edtPwdRepeat.requestFocus();
			return false;
		}
		
		return true;
	}
	
	private void requestVerficationCode() {
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		
		boolean formNormal = checkForm(true);
		if (!formNormal) return;
		
		// The request is fired before the countdown starts; the disabled button blocks repeat taps
		// until the countdown ends or the request fails.
		doRequestVerficationCode();
		// 启动倒计时
		this.countdown = 60;
		btnFecthVerifyCode.setClickable(false);
		btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
		countdownHandler.sendEmptyMessage(0);
	}
	
	BizDataAsyncTask<String> verifCodeTask = null;
	
	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// Reads the fields when the task runs, sending the trimmed account and password as
				// a User.
				return TrustAppBiz.sendMobileVerify(new User(edtAccount.getText().toString().trim(), edtPwd.getText().toString().trim()));
			}

			@Override
			protected void onExecuteSucceeded(String verifyCode) {
				// The server answers without the code (it goes to the mobile by text message): the field is cleared for it.
				edtVerifyCode.setText(verifyCode);
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				// Undoes what requestVerficationCode set up: pending countdown ticks are dropped
				// and the button is restored exactly as when the countdown reaches 0.
				super.onExecuteFailure(failure);
				
				// 取消已开启的倒计时
				countdownHandler.removeMessages(0);
				btnFecthVerifyCode.setClickable(true);
				btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);		
				btnFecthVerifyCode.setText(R.string.fetch_verify_code);
			}
		}; 
				
		verifCodeTask.execute();
	}
	
	private BizDataAsyncTask<Auth> registerTask;
	
	private void register() {
		boolean formNormal = checkForm(false);
		if (!formNormal) return;
		
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		doRegister();
	}
	
	private void doRegister() {
		// Unlike the code request, this task is given a loading view.
		registerTask = new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {

			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				String phoneNumber = edtAccount.getText().toString().trim();
				String pwd = edtPwd.getText().toString().trim();
				String userName = edtUserName.getText().toString().trim();
				String verifyCode = edtVerifyCode.getText().toString().trim();
				User user = new User(phoneNumber, pwd);
				user.setUserName(userName);
				TrustAppBiz.register(user, verifyCode);	
				// The token is requested with the same User object, so sign-in uses the
				// credentials just registered.
				Token token = Oauth2Biz.accessToken(user);
				User userInfo = UserBiz.getUserInfo(token.getAccessToken());
				
				return new Auth(token.getAccessToken(), userInfo);
			}
			
			@Override
			protected void onExecuteSucceeded(Auth data) {
				cacheAuthInfo(data);
				// as after account login: the password for 修改密码's check, and signed in
				AppLocalCache.savePassword(edtPwd.getText().toString().trim());
				AppLocalCache.setLogin();
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity, the CloseLoginEvent
				// goes to any subscriber on the default EventBus, and finish() removes this
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				EventBus.getDefault().post(new CloseLoginEvent());
				finish();
			}			
		};
		
		registerTask.execute();
	}
	
	private void cacheAuthInfo(Auth au) {
		App.cacheAuthInfo(au, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown ticks are removed so they stop updating the button, and both tasks are
		// cancelled with interruption allowed.
		if (countdownHandler != null) {
			countdownHandler.removeMessages(0);
		}
		if (verifCodeTask != null) {
			verifCodeTask.cancel(true);
		}
		if (registerTask != null) {
			registerTask.cancel(true);
		}
	}
}
