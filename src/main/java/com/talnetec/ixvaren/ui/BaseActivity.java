/*
 * Base screen that wraps every layout in a FrameLayout so a full-size loading view can sit above
 * the content. It registers itself on the default EventBus between onCreate and onDestroy when a
 * subclass opts in. setContentView builds the wrapper and attaches the hidden loading view after
 * the content, so the overlay draws on top. Only then does it hand the wrapper to the framework.
 * finish runs the onPreFinish hook before the framework finish.
 */
package com.talnetec.ixvaren.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用所有界面的基类：按需注册 EventBus，并提供覆盖在内容之上的等待视图。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /** 内容的根，等待视图加在它上面 */
    protected FrameLayout mRootView;

    /** 内容的容器（即 mRootView），界面可以设置它的背景 */
    protected FrameLayout llContentContainer;

    /**
     * Created lazily. Each setContentView resets it to null so the new root gets its own overlay.
     */
    private SimpleLoadingView mSimpleLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; subclasses returning true need a @Subscribe method.
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent lets the overridden setContentView(View) wrap the layout
        // like any other view.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        mRootView = new FrameLayout(this);
        llContentContainer = mRootView;
        mRootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added up front (hidden) so that screens can also find it by SimpleLoadingView.ID.
        mSimpleLoadingView = null;
        getSimpleLoadingView();
        super.setContentView(mRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This uses the same check as onCreate, so needRegisterEventBus must return the same value
        // over the activity's life, or register and unregister will not pair up.
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // Subclass cleanup in onPreFinish runs before the framework finish.
        onPreFinish();
        super.finish();
    }

    protected void onPreFinish() {
    }

    /**
     * 子类把自己设为视图的点击监听时在此处理
     */
    @Override
    public void onClick(View v) {
    }

    protected boolean needRegisterEventBus() {
        return false;
    }

    /**
     * 覆盖整个内容区域的等待视图，第一次使用时创建
     */
    public SimpleLoadingView getSimpleLoadingView() {
        if (mSimpleLoadingView == null) {
            mSimpleLoadingView = new SimpleLoadingView(this);
            mSimpleLoadingView.setId(SimpleLoadingView.ID);
            // Called before setContentView, there is no root, so the view is created detached. A
            // later setContentView drops it and attaches a fresh one.
            if (mRootView != null) {
                mRootView.addView(mSimpleLoadingView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mSimpleLoadingView.hide();
        }
        return mSimpleLoadingView;
    }
}
