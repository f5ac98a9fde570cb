/*
 * Footer at the end of a list that moves between three states and lets subclasses supply its
 * content and what each state does. Building it adds the subclass's content view and hides the
 * footer. setState then shows the footer only while refreshing, hides it again on return to
 * normal, and calls the matching hook only when the state actually changes.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.footerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;

public abstract class AbsFooterView extends LinearLayout{


	private State mState = State.NORMAL;
	protected Context context;
	/**
	 * These are list-style layout params, so the footer can sit in an AbsListView, spanning its
	 * width and as tall as its content.
	 */
	protected AbsListView.LayoutParams lp;
	
	public AbsFooterView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public AbsFooterView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}

	private void init(){
		setGravity(Gravity.CENTER);
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		// genContentView runs from the constructor, before any subclass field initializers, so an
		// implementation may rely only on state it sets itself.
		addView(genContentView());
		setVisibility(View.INVISIBLE);
	}

	protected abstract View genContentView();

	public State getState() {
		return mState;
	}

	public void setState(State state){
		// Repeating the current state does nothing, so hooks fire only on changes; a null state
		// gets past this check and throws NullPointerException at the switch.
		if(state == mState)
			return;
		switch (state) {
		case NORMAL:
			setVisibility(View.INVISIBLE);
			onStateNormal();
			break;
		// READY leaves visibility as it was.
		case READY:
			onStateReady();
			break;
		case REFRESHING:
			setVisibility(View.VISIBLE);
			onStateRefreshing();
			break;
		}
		mState = state;
	}
	
	protected abstract void onStateNormal();
	protected abstract void onStateReady();
	protected abstract void onStateRefreshing();
}
