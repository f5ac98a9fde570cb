/*
 * Base fragment for screens hosted by a BaseActivity. It inflates the subclass layout, can
 * register with the default EventBus, and starts a slide-out animation on the root when its view
 * is destroyed. Two horizontal slide animations are built once at class load from the screen width
 * and shared by every instance. Subclasses supply getContentViewID and may override the no-op
 * result, refresh and feedback hooks.
 */
package com.talnetec.ixvaren.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * Set only when the host activity is a MainActivity; otherwise it stays null.
	 */
	protected MainActivity mainAct;
	
	protected View baseView;
	
	protected BaseActivity getAct() {
		return (BaseActivity) getActivity();
	}
	
	public static Animation fragmentOut;
	public static Animation fragmentIn;
	
	static {
		// Slides from x 0 to the full screen width over 300 ms, and fill-after keeps the view at
		// its end position. The width is read once, so later size changes are not reflected.
		fragmentOut = new TranslateAnimation(0, App.getScreenWidth(), 0, 0);
		fragmentOut.setDuration(300);
		fragmentOut.setFillEnabled(true);
		fragmentOut.setFillAfter(true);
		
		fragmentIn = new TranslateAnimation(App.getScreenWidth(), 0, 0, 0);
		fragmentIn.setDuration(300);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof MainActivity) {
			mainAct = (MainActivity) getActivity();
		}
		if (needRegisterEventBus()) {
			EventBus.getDefault().register(this);
		}
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent drops the layout root's own layout params, so full-size
		// params are set explicitly on the next line.
		baseView = inflater.inflate(getContentViewID(), null);
		baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (needRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return baseView;
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (needRegisterEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		
		// baseView still holds the root after super.onDestroyView, so the shared fragmentOut
		// animation starts on it.
		onDestroyViewWithAnim();
	}
	
	protected void onDestroyViewWithAnim() {
		if (baseView == null) {
			baseView = getView();
		}
		baseView.startAnimation(fragmentOut);
	}
	
	protected boolean needRegisterEventBus() {
		return false;
	}
	
	
	
	
	public SimpleLoadingView getWaitView() {
		// Casts the host to BaseActivity, so any other host activity causes a ClassCastException.
		return getAct().getSimpleLoadingView();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		if (baseView == null) {
			baseView = getView();
		}
		
		return (T) baseView.findViewById(id);
	}
	
	protected abstract int getContentViewID();
	
	/**
	 * No-op default that subclasses override to receive a result bundle.
	 */
	public void onFragmentResult(Bundle args) {
		
	}
	
	public Bundle genFragmentResult() {
		return null;
	}
	
	public void autoRefresh() {
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public void onFeedback(Intent feedback) {
		
	}
}
