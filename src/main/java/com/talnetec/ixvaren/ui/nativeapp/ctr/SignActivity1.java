/*
 * Shows a screen where the user signs by tapping an image, and the screen closes itself after the
 * sign call succeeds. A tap and the loading view's reload action both go through sign(), which
 * runs CtrBiz.sign() in a BizDataAsyncTask. On success it shows a message and then finishes the
 * activity.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import android.os.Bundle;
import android.view.View;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.CtrBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.widget.CtrLoadingView;

public class SignActivity1 extends BaseActivity {

	private View content;
	private CtrLoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign1);
		// The ARGB value 0xF2 gives an alpha of 242/255, so the background is white at about 95%
		// opacity.
		llContentContainer.setBackgroundColor(0xF2FFFFFF);
		init();
	}

	private void init() {
		content = findViewById(R.id.rl_content);
		loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
		loadingView.setOnReloadListener(new OnReloadListener() {
			
			@Override
			public void onReload() {
				sign();
			}
		});
		// The activity is its own click listener, so taps on this image reach the onClick override
		// below.
		findViewById(R.id.iv_sign).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_sign:
			sign();
			break;

		default:
			break;
		}
	}

	private void sign() {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				CtrBiz.sign();
				return null;
			}

			// This runs only when doExecute returned without throwing, so the message and closing
			// both depend on CtrBiz.sign() succeeding.
			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(SignActivity1.this, R.string.sign_success);
				back();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back presses use the same back() path as a successful sign.
		back();
	}

	private void back() {
		finish();
	}

}
