/*
 * Exposes user calls to JavaScript through DSBridge. asyn and syn echo their arguments.
 * getUserInfo replies with the current user's JSON, or with code 0 when no user is set.
 * refreshUserInfo reloads the user with the cached token and caches the result before replying.
 * scanQRCode and getUserSelectPhotos only store their handlers, which handlerResut completes later
 * for the two types registered in initNeedJsApiTypeList.
 */
package com.talnetec.ixvaren.dsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.local.AppLocalCache;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsUserApi extends BaseJsApi {
	public static final String TAG = "JsUserApi";
	/**
	 * These strings are the type keys matched in handlerResut; the same values go into
	 * needJsApiTypeList.
	 */
	private static final String TYPE_SCAN_QRCODE = "type_scam_qrcde";
	private static final String TYPE_SELECT_PHOTOS = "type_select_photo";

	private CompletionHandler scanQRCodeHandler;
	private CompletionHandler selecrPhotosHandler;

	public JsUserApi(Context context, JsApiManager jsMgr) {
		super(context, jsMgr);
	}

	@JavascriptInterface
	public void asyn(Object args, CompletionHandler handler) {
		// Replies at once with the arguments unchanged.
		handler.complete(args);
	}

	@JavascriptInterface
	public Object syn(Object args) throws JSONException {
		return args;
	}

	@JavascriptInterface
	public void scanQRCode(Object args, CompletionHandler handler) {

		// Only stores the handler; the reply is sent from handlerResut under TYPE_SCAN_QRCODE.
		scanQRCodeHandler = handler;


	}

	@JavascriptInterface
	public void getUserSelectPhotos(Object arg, CompletionHandler handler) {

		selecrPhotosHandler = handler;
	}

	@JavascriptInterface
	public void getUserInfo(Object args, CompletionHandler handler)
			throws JSONException {
		Log.e(TAG, "getUserInfo args = " + args.toString());
		String returnMsg;
		if (App.getCurrentUser() != null) {
			// The user's own JSON text is placed as the data value, so it must be valid JSON for
			// new JSONObject below to parse.
			returnMsg = buildResultMsg(1, "操作成功", App.getCurrentUser().toJsonString());
		}else{
			returnMsg = buildResultMsg(0, "操作失败", "\"\"");
		}
		Log.e(TAG, "returnMsg = " + returnMsg);
		// A JSONException here propagates out of this method, as declared, instead of becoming a
		// failure reply.
		handler.complete(new JSONObject(returnMsg));
	}

	@JavascriptInterface
	public void refreshUserInfo(Object args, final CompletionHandler handler) {
		Log.e(TAG, "refreshUserInfo args = " + args.toString());
		new JsBaseDataAsynTask(handler) {
			String resultMsg;

			@Override
			public void onExcute() throws ZYException, BizFailure {
				//缓存授权信息
				App.cacheAuthInfo(UserBiz.getUserInfo(AppLocalCache
						.getToken()),true);
				// Reached only if getUserInfo and cacheAuthInfo return normally; their exceptions
				// become a code-0 reply through excute.
				resultMsg = buildResultMsg(1, "操作成功", "\"\"");
				try {
					handler.complete(new JSONObject(resultMsg));
				} catch (JSONException e) {
					throw new ZYException(App.getAppContext().getString(R.string.opreation_failure));
				}
			}
		}.excute();
	}

	@Override
	protected void initNeedJsApiTypeList() {
		this.needJsApiTypeList.add(TYPE_SCAN_QRCODE);
		this.needJsApiTypeList.add(TYPE_SELECT_PHOTOS);
	}

	@Override
	public void handlerResut(String type, Object data, int result) {
		// Unknown types match no case and are ignored; a result of 0, 1 or 2 is expected, as in
		// JsRuntimeApi.
		switch (type) {
			case TYPE_SELECT_PHOTOS:
				String resutlMsg = "";
				if (result == 0) {
					resutlMsg = "{\"code\": 0,\"message\":\"用户选择图片失败\",\"data\": \"\"}";
				} else if (result == 1) {
					// The success reply carries empty data, so no photo information reaches the
					// page.
					resutlMsg = "{\"code\": 1,\"message\":\"用户选择图片成功\",\"data\": \"\"}";
				} else if (result == 2) {
					resutlMsg = "{\"code\": 2,\"message\":\"用户取消选择图片操作\",\"data\": \"\"}";
				}
				try {
					selecrPhotosHandler.complete(new JSONObject(resutlMsg));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TYPE_SCAN_QRCODE:
				String resutlMsg2 = "";
				if (result == 0) {
					resutlMsg2 = "{\"code\": 0,\"message\":\"用户扫码失败\",\"data\": \"\"}";
				} else if (result == 1) {
					// The success reply has fixed message text and empty data; the scanned value
					// is not passed in.
					resutlMsg2 = "{\"code\": 1,\"message\":\"用户扫码成功，二维码为：1111111\",\"data\": \"\"}";
				} else if (result == 2) {
					resutlMsg2 = "{\"code\": 2,\"message\":\"用户取消扫码操作\",\"data\": \"\"}";
				}
				try {
					scanQRCodeHandler.complete(new JSONObject(resutlMsg2));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

}
