/*
 * Gates entry to the main screen on the user accepting a user agreement. check() returns true at
 * once when the local cache says no agreement is needed; otherwise it opens a non-cancelable
 * dialog and returns false, and acceptance is reported later by posting OnOneCheckCompletedEvent
 * with this checker's tag. showDisclaimerDialog can also be called with a Callback, which then
 * receives agree or disagree in place of the cache update, the event and the activity finish.
 */
package com.talnetec.ixvaren.ui.intercept.checker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.intercept.IntoMainActivityInterceptor;
import com.talnetec.ixvaren.ui.intercept.event.OnOneCheckCompletedEvent;

import org.greenrobot.eventbus.EventBus;

public class DisclaimerChecker extends BaseChecker {	

	public DisclaimerChecker(Context context) {
		super(context, IntoMainActivityInterceptor.CheckerTag.DISCLAIMER);
	}

	@Override
	public boolean check() {
		if (AppLocalCache.needDisclaimer()) {			
			// The current-time query parameter makes each load's URL distinct, so a cached copy of
			// the page is not reused; the checkbox starts unchecked.
			showDisclaimerDialog(context.getString(R.string.user_agreement_title), 
					false, AppConfig.USER_AGREEMENT_URL + "?" + System.currentTimeMillis(), 
					null);
			
			return false; // 免责声明未通过审核
		} else {
			return true; // 无需再显示免责声明
		}
	}
	
	public void showDisclaimerDialog(String title, final boolean defaultAgreed, final String agreementUrl, final Callback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View disViewParent = View.inflate(context, R.layout.disclaimer_prompt_view, null);
		final TextView tvTitle = (TextView) disViewParent.findViewById(R.id.tv_user_agreement);
		final TextView tvDisagree = (TextView) disViewParent.findViewById(R.id.tv_disagree);
		tvTitle.setText(title);
		
		// Resource value 0 shows the agreement as local scrollable text and 1 loads agreementUrl
		// in the WebView; for any other value neither view is made visible here.
		int userAgreementType = context.getResources().getInteger(R.integer.user_agreement_type);
		if(userAgreementType == 0){
			TextView tvUserAgreementMsg = (TextView) disViewParent.findViewById(R.id.tv_user_agreement_msg);
			tvUserAgreementMsg.setVisibility(View.VISIBLE);
			String msg = context.getString(R.string.user_agreement_msg);
			// Placeholders APP_NAME and CAMPUS_NAME in the message are replaced with their own
			// string resources.
			msg = msg.replace("APP_NAME", context.getString(R.string.user_agreement_app_name));
			msg = msg.replace("CAMPUS_NAME", context.getString(R.string.user_agreement_campus_name));
			tvUserAgreementMsg.setText(msg);
			
			//设置文字可以滚动			
			tvUserAgreementMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else if(userAgreementType == 1){
			WebView webView = (WebView) disViewParent.findViewById(R.id.webview);
			webView.setVisibility(View.VISIBLE);			
						
			WebSettings settings = webView.getSettings();			
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			
			// The API guard keeps older releases from calling setDisplayZoomControls, while zoom
			// itself stays enabled.
			if(Build.VERSION.SDK_INT >= 14){
				// 隐藏缩放控件
				settings.setDisplayZoomControls(false);
			}
			settings.setUseWideViewPort(true);
			// 设置显示比例，能显示完整的页面
			settings.setLoadWithOverviewMode(true);

			// 根据屏幕密度初始化缩放比例
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int densityDpi = dm.densityDpi;
			ZoomDensity zd = ZoomDensity.MEDIUM;
			// Maps screen density to default zoom: 120 dpi to CLOSE, 160 to MEDIUM, 240 to FAR;
			// any other density, such as 480, keeps MEDIUM.
			switch (densityDpi) {
			case 120:// ldpi
				zd = ZoomDensity.CLOSE;
				break;
			case 160:// mdpi
				zd = ZoomDensity.MEDIUM;
				break;
			case 240:// hdpi
				zd = ZoomDensity.FAR;
				break;
			default:
				break;
			}
			settings.setDefaultZoom(zd);
			
			webView.loadUrl(agreementUrl);			
		}
		

		final CheckBox cbAgreement = (CheckBox) disViewParent.findViewById(R.id.cb_agreement);
		cbAgreement.setChecked(defaultAgreed);

		final TextView tvAgreementContinue = (TextView) disViewParent.findViewById(R.id.tv_agreement_continue);
		// The continue label's selected state mirrors the checkbox, here and in the listener
		// below.
		tvAgreementContinue.setSelected(cbAgreement.isChecked());

		builder.setView(disViewParent);
		// Not cancelable, so back presses and outside taps don't close it; only the agree or
		// disagree actions do.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();

		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tvAgreementContinue.setSelected(isChecked);
			}
		});
		tvAgreementContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps while unchecked do nothing. Without a callback, agreeing is stored so
				// check() passes next time, and the event reports this checker's tag as completed.
				if (cbAgreement.isChecked()) {
					dialog.dismiss();
					if (callback == null) {
						AppLocalCache.setNoLongerDisclaimer();
						EventBus.getDefault().post(new OnOneCheckCompletedEvent(getTag()));
					} else {
						callback.onUserAgree();
					}
				}
			}
		});

		tvDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Without a callback, disagreeing finishes the host when the context is an
				// Activity; otherwise only the dialog closes.
				if (callback == null) {
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				} else {
					callback.onUserDisagree();
				}
			}
		});

		dialog.show();
	}

	public interface Callback {
		void onUserAgree();

		void onUserDisagree();
	}
}
