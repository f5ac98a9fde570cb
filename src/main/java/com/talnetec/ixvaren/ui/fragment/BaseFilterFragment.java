/*
 * Base fragment that inflates a subclass-supplied layout as a full-size root view and can keep
 * itself registered with the default EventBus while its view exists. Subclasses give the layout
 * through getContentViewID and opt into events by overriding needRegisterEventBus.
 */
package com.talnetec.ixvaren.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFilterFragment extends Fragment {
	protected View baseView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (needRegisterEventBus()) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public void onDestroyView() {
		if (needRegisterEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// onDestroyView unregisters, and a recreated view does not run onCreate again, so
		// registration is redone here. The isRegistered check avoids registering twice on the
		// first pass.
		if (needRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		baseView = inflater.inflate(getContentViewID(), container, false);
		baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// An empty listener makes the root clickable, so taps on blank areas are consumed instead
		// of reaching views behind the fragment.
		baseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		return baseView;
	}
	
	/**
	 * This method automatically handle the getView() null exception.
	 */
	protected View findViewById(int id) {
		// Falls back to getView() when called before onCreateView stored the root. If neither
		// exists, the call fails with a NullPointerException.
		if (baseView == null) {
			baseView = getView();
		}

		return baseView.findViewById(id);
	}
	
	
	protected boolean needRegisterEventBus() {
		return false;
	}
	
	protected abstract int getContentViewID();
}
