/*
 * Exposes runtime calls to JavaScript through the DSBridge web view. config checks the page's
 * signature through OpenAuthBiz and records the outcome, and requestAuthCode fetches a code for
 * the current user. Both run inside JsBaseDataAsynTask, so their errors become code-0 replies.
 * logout, scan and closeWebview post EventBus events. scan keeps its handler in a field until
 * handlerResut answers it for TYPE_SCAN.
 */
package com.talnetec.ixvaren.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.dsbridge.biz.OpenAuthBiz;
import com.talnetec.ixvaren.dsbridge.event.CloseWebDSBridgeActivityEvent;
import com.talnetec.ixvaren.dsbridge.event.OpenScannerActivityEvent;
import com.talnetec.ixvaren.dsbridge.model.ConfigResult;
import com.talnetec.ixvaren.dsbridge.model.LoginResult;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsRuntimeApi extends BaseJsApi {
	public static final String TAG = "JsRuntimeApi";
	public static final String TYPE_SCAN = "type_scan";

	/**
	 * Holds the handler of the latest scan call; a later scan replaces it before handlerResut
	 * runs.
	 */
	private CompletionHandler scanHandler;

	public JsRuntimeApi(Context context, JsApiManager jsMgr) {
		super(context, jsMgr);
	}

	@JavascriptInterface
	public void config(Object args, final CompletionHandler handler) {
		LogUtil.e(TAG, "config args = " + args.toString());
		Gson gson = new GsonBuilder()
				.create();
		// The JavaScript arguments arrive as JSON text and are mapped field by field onto
		// ConfigResult.
		ConfigResult
				configResult = gson.fromJson(args.toString(), ConfigResult.class);

		new JsBaseDataAsynTask(handler) {
			String resultMsg;

			@Override
			public void onExcute() throws ZYException, BizFailure, JSONException {
				// If checkSign throws ZYException or BizFailure, excute turns it into a code-0
				// reply and the status below is not recorded.
				String orgName = OpenAuthBiz.checkSign(configResult.getOrg_id(), configResult.getClient_id(), configResult.getNoncestr(),
						configResult.getTimestamp(), configResult.getUrl(),
						configResult.getSignature(), configResult.getType());
				resultMsg = buildResultMsg(1, "操作成功", orgName);
				// resultMsg was just built with code 1, so the status recorded here is true
				// whenever checkSign returns normally.
				setConfigResultStatus(1 == new JSONObject(resultMsg).getInt("code"));
				setConfigResult(resultMsg);
				// The status and result are stored before replying, so they are set by the time
				// the page receives the answer.
				handler.complete(new JSONObject(resultMsg));
			}
		}.excute();

	}

	@JavascriptInterface
	public void requestAuthCode(Object args,final CompletionHandler handler) {

		LogUtil.e(TAG, "requestAuthCode args = " + args.toString());
		new JsBaseDataAsynTask(handler){
			String resultMsg;
			@Override
			public void onExcute() throws ZYException, BizFailure {
				String responseStr = OpenAuthBiz
						.requestAuthCode(App.getCurrentUser().getId(), App.getCurrentUser()
								.getDefaultOrgId());
				resultMsg=buildResultMsg(1, "操作成功", responseStr);
				try {
					handler.complete(new JSONObject(resultMsg));
				} catch (JSONException e) {
					// Rethrowing as ZYException makes excute send the failure string as the
					// message.
					throw new ZYException(App.getAppContext().getString(R.string.opreation_failure));
				}
			}
		}.excute();
	}

	@JavascriptInterface
	public void login(Object args, final CompletionHandler handler) {
		LogUtil.e(TAG, "login args = " + args.toString());
		Gson gson = new GsonBuilder().create();
		LoginResult
				loginResult = gson.fromJson(args.toString(), LoginResult.class);

		// Only the mobileVerify login type is checked here; an empty phone number or code gets a
		// code-0 reply with a prompt string.
		if ("mobileVerify".equals(loginResult.getLoginType())) {
			String phoneNumber = loginResult.getUsername();
			String verificationCode = loginResult.getPassword();
			if (phoneNumber.length() <= 0) {
				handlerFailResut(context.getString(R.string.login_mobile), handler);
				return;
			} else if (verificationCode.length() <= 0) {
				handlerFailResut(context.getString(R.string.login_verification_code), handler);
			}
		}

	}

	private void handlerFailResut(String msg, final CompletionHandler handler) {
		String
				resultMsg = buildResultMsg(0, msg, "\"\"");
		try {
			handler.complete(new JSONObject(resultMsg));
		} catch (Exception e) {
			// If the first reply cannot be built, it retries once with the generic failure text.
			resultMsg = buildResultMsg(0, context.getString(R.string.opreation_failure), "\"\"");
			try {
				handler.complete(new JSONObject(resultMsg));
			} catch (JSONException e1) {
			}
		}
	}

	@JavascriptInterface
	public void logout(Object args, final CompletionHandler handler) {
		LogUtil.e(TAG, "logout args = " + args.toString());
		EventBus.getDefault().post(new OnPostLogoutEvent());
		// Completes with no value right after posting the logout event.
		handler.complete();
	}

	@JavascriptInterface
	public void scan(Object args, final CompletionHandler handler) {
		LogUtil.e(TAG, "scan args = " + args.toString());
		this.scanHandler = handler;
		// No reply is sent here; it comes later through handlerResut once the scanner reports a
		// result.
		EventBus.getDefault().post(new OpenScannerActivityEvent());
	}
	@JavascriptInterface
	public void closeWebview(Object args, final CompletionHandler handler) {
		LogUtil.e(TAG, "closeWebview args = " + args.toString());
		EventBus.getDefault().post(new CloseWebDSBridgeActivityEvent());
		handler.complete();
	}

	@Override
	protected void initNeedJsApiTypeList() {
		// Adds TYPE_SCAN to the inherited list of result types this API answers.
		this.needJsApiTypeList.add(TYPE_SCAN);
	}

	@Override
	public void handlerResut(String type, Object data, int result) {

		switch (type) {
			case TYPE_SCAN:
				String resutlMsg = "";
				// 0 means failure, 1 success with the scanned text, and 2 cancel; any other value
				// leaves resutlMsg empty, so new JSONObject throws and the scan handler is not
				// completed.
				if (result == 0) {
					resutlMsg = "{\"code\": 0,\"message\":\"用户扫码失败\",\"data\": \"\"}";
				} else if (result == 1) {
					// quote turns the scanned text into a JSON string literal, for example abc"d
					// becomes "abc\"d".
					resutlMsg = "{\"code\": 1,\"message\":\"用户扫码成功\",\"data\": " + JSONObject.quote(data.toString()) + "}";
				} else if (result == 2) {
					resutlMsg = "{\"code\": 2,\"message\":\"用户取消扫码操作\",\"data\": \"\"}";
				}
				try {
					scanHandler.complete(new JSONObject(resutlMsg));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

}
