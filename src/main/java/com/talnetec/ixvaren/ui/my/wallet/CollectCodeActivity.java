/*
 * Shows the current user's payment collection QR code at full width and full screen brightness.
 * onCreate tints the status bar, sizes the ImageView from the screen width, then renders the code
 * on a background task while a loading view is shown. onResume saves the system brightness mode
 * and level, then forces manual maximum brightness. onPause writes the saved values back, so the
 * two calls work as a pair.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.utils.SystemBarTintManager;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.util.Des3Util;
import com.talnetec.ixvaren.util.PayCodeImageUtil;

public class CollectCodeActivity extends BaseActivity {

	private ImageView ivQrCode;
	
	//二维码大小
	private int qrSizeSmall;
	
	//屏幕当前亮度
	private int curBrightnessMode;
	/**
	 * Saved by onResume and written back by onPause.
	 */
	private int curBrightness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_code);
		tint(getResources().getColor(R.color.paycode_bg_color));
		init();
		createMyQRImage();
	}

	private void init() {
		ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
		findViewById(R.id.header_left).setOnClickListener(this);
		initSize();
	}

	private void tint(int color) {
		// The tint is applied only on KitKat and later; older versions keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(color);
		}
	}

	private void initSize() {
		// The screen width minus four times double_common_margin; e.g. a 1080 px screen with a 30
		// px margin gives 1080 - 120 = 960 px, used for both the square view and the bitmap.
		qrSizeSmall = App.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.double_common_margin) * 4;
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(qrSizeSmall, qrSizeSmall);
		ivQrCode.setLayoutParams(lp);
	}

	private String genQrCode() {
		// Joins a fixed prefix, the current user's code and a trailing field into one
		// comma-separated line, then encodes it with Des3Util; the result is what the QR image
		// carries.
		return Des3Util.encode("ZY:TCH:IMMU:PAY:001,转账," + App.getCurrentUser().getCode() + ",0");
	}

	/**
	 * @Description:异步生成二维码图片
	 */
	private void createMyQRImage() {
		// The bitmap is rendered off the UI thread; onPostExecute hides the loading view and shows
		// the image.
		new EasyLocalTask<Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				getSimpleLoadingView().show();
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				// Uses qrSizeSmall, so initSize must have run first, which onCreate ensures by
				// calling init before this.
				Bitmap bitmap = PayCodeImageUtil.createQRImage(genQrCode(), qrSizeSmall);
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				getSimpleLoadingView().hide();
				ivQrCode.setImageBitmap(result);
			};
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The current values are read before they are overwritten, so onPause can restore
			// them.
			curBrightnessMode = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
			curBrightness = android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			
			android.provider.Settings.System.putInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			android.provider.Settings.System.putInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Window brightness is a fraction from 0 to 1: 255 × (1/255) gives 1.0. It follows the
			// settings writes in the same try, so a throw there skips it too.
			params.screenBrightness = Float.valueOf(255) * (1f / 255f);
			getWindow().setAttributes(params);
			
		} catch (Exception e) {

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			android.provider.Settings.System.putInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, curBrightnessMode);
			android.provider.Settings.System
					.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,
							curBrightness);
			WindowManager.LayoutParams params = getWindow().getAttributes();  
			// Converts the saved 0..255 level back to a fraction, e.g. 128 gives about 0.502.
			params.screenBrightness = Float.valueOf(curBrightness) * (1f / 255f);
			getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}
}
