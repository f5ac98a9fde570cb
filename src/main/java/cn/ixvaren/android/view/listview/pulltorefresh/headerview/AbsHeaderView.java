/*
 * Pull-down header whose visible part is an outer container; the caller sets that container's
 * height directly, and it starts at zero, so the header begins collapsed. Inside sits a
 * fixed-height box, as tall as the suspend-height dimension, that centres the subclass's content.
 * The outer container aligns this box to its bottom, so a growing height reveals the content from
 * its lower edge. setState runs the matching subclass hook on each change, and onPull lets
 * subclasses react to pull progress.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.headerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixvaren.R;
import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;

public abstract class AbsHeaderView extends LinearLayout{


	private State mState = State.NORMAL;
	protected Context context;
	protected LinearLayout llContiner;
	protected LinearLayout llAnimationContainer;

	public AbsHeaderView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public AbsHeaderView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}

	protected void init(){
		
		//创建容器
		llContiner = new LinearLayout(context);
		llContiner.setGravity(Gravity.BOTTOM);
		addView(llContiner,new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		
		//创建动画容器
		llAnimationContainer = new LinearLayout(context);
		llContiner.addView(llAnimationContainer, new LayoutParams(LayoutParams.MATCH_PARENT, getHeaderViewSuspendHeight()));
		llAnimationContainer.setGravity(Gravity.CENTER);
		// genContentView is called from the constructor, before any subclass field initializers
		// run.
		llAnimationContainer.addView(genContentView());
	}

	protected abstract View genContentView();

	public State getState() {
		return mState;
	}

	public void setState(State state){
		// Repeating the state is ignored; unlike the footer, this class never changes its own
		// visibility here.
		if(state == mState)
			return;
		switch (state) {
		case NORMAL:
			onStateNormal();
			break;
		case READY:
			onStateReady();
			break;
		case REFRESHING:
			onStateRefreshing();
			break;
		}
		mState = state;
	}

	public abstract void onPull(float height);
	
	public void setVisiableHeight(int height){
		// Negatives clamp to 0; without this, -1 or -2 would be read as MATCH_PARENT or
		// WRAP_CONTENT.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams) llContiner.getLayoutParams();
		lp.height = height;
		llContiner.setLayoutParams(lp);
	}
	
	public int getVisiableHeight(){
		// Reports the last laid-out height, which can differ from a height just passed to
		// setVisiableHeight until the next layout pass.
		return llContiner.getHeight();
	}
	
	public int getHeaderViewSuspendHeight(){
		// Read from resources on every call, and also used during construction, so an override
		// runs before subclass fields are set.
		return context.getResources().getDimensionPixelSize(R.dimen.ptrl_header_default_suspend_height);
	}
	
	protected abstract void onStateNormal();
	protected abstract void onStateReady();
	protected abstract void onStateRefreshing();
}
