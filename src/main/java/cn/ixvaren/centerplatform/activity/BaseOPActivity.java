/*
 * Builds each screen inside a RelativeLayout root that it creates itself. setContentView can put a
 * header bar at the top, inflates the given layout below it, and getProgressHud later centres one
 * shared hud over the same root. Subclasses opt in through needSetupOPHeaderView and
 * needRegisterEventBus, and can supply their own header or hud through genHeaderView and
 * genProgerssHud. EventBus registration in onCreate is undone in onDestroy through the same hook,
 * so that hook must give the same answer for the whole lifecycle. The header's default left button
 * finishes the activity, and finish runs onPreFinish first.
 */
package cn.ixvaren.centerplatform.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.ixvaren.centerplatform.R;
import cn.ixvaren.centerplatform.view.ProgressHud;
import cn.ixvaren.centerplatform.web.header.OPHeaderView;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础OP Activity
 *
 */
public class BaseOPActivity extends FragmentActivity implements OPHeaderView.OPHeaderViewClickCallBack {

    /** 标题View */
    protected OPHeaderView mOpHeaderView;

    /**
     * Created lazily by getProgressHud and stays null until first requested.
     */
    protected ProgressHud mProgressHud;

    /**
     * Replaced on every setContentView call; the header, the content and the hud are all children
     * of it.
     */
    protected RelativeLayout mOpRootView;

    /**
     * Null until setContentView runs; hideHeaderView reads and rewrites its layout params.
     */
    protected View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(needRegisterEventBus()){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // A new root is built on each call, so an earlier header and content go away with the old
        // root, and the hud is moved over the next time it is requested.
        initRootView();
        super.setContentView(mOpRootView);

        // The body fills the root; with a header, its top margin equals the header height so the
        // content starts below the bar instead of under it.
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (needSetupOPHeaderView()){
            Resources resources = getResources();
            // One value sets both the header's height and the body's top margin, which keeps the
            // two in step.
            int headerViewHeight = resources
                    .getDimensionPixelSize(R.dimen.op_header_height);
            mOpHeaderView = genHeaderView();
            mOpHeaderView.setDefaultHeaderLeftImageRes(R.drawable.op_header_back_icon_selector);
            // Header clicks are routed back to this activity's onClickDefaultOPHeaderLeft/Right.
            mOpHeaderView.setOpHeaderViewClickCallBack(this);

            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, headerViewHeight);
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mOpRootView.addView(mOpHeaderView, headerParams);
            bodyParams.setMargins(0, headerViewHeight, 0, 0);
        }
        // Inflated with no parent, so the layout's own root layout_ attributes are not applied;
        // bodyParams passed to addView decide its size.
        mContentView = View.inflate(this, layoutResID, null);
        mOpRootView.addView(mContentView, bodyParams);
    }

    protected void initRootView() {
        mOpRootView = new RelativeLayout(this);
        mOpRootView.setBackgroundColor(0xFFF6F7FE);
        // Fills its parent in both directions.
        mOpRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needRegisterEventBus()){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // The hook runs before super.finish, while the activity is not yet marked finishing.
        onPreFinish();
        super.finish();
    }

    protected void onPreFinish() {
    }

    protected OPHeaderView genHeaderView() {
        return new OPHeaderView(this);
    }

    /**
     * 是否需要初始化OpHeaderView 子类重写这个方法可以随时取消OPHeaderView的初始化
     */
    protected boolean needSetupOPHeaderView() {
        // Defaults to false, so no header is built unless a subclass overrides this.
        return false;
    }

    @Override
    public void onClickDefaultOPHeaderLeft() {
        // The default left button acts as back.
        finish();
    }

    @Override
    public void onClickDefaultOPHeaderRight() {
    }

    /**
     * 隐藏标题View
     */
    public void hideHeaderView() {
        // Only acts when a header was set up; otherwise the content never had a top margin. The
        // cast holds because the content was added with RelativeLayout params.
        if (mOpHeaderView != null) {
            mOpHeaderView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
            // Clearing the margin moves the content up into the space the gone header leaves.
            layoutParams.setMargins(0, 0, 0, 0);
            mContentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取加载对话框
     *
     * @return 加载对话框
     */
    public ProgressHud getProgressHud() {
        return getProgressHud(null);
    }

    /**
     * One hud is created lazily and reused. It is added to the current root, centred, whenever it is
     * not already in it, so setContentView must have run first. A null text comes from the no-argument
     * overload.
     */
    public ProgressHud getProgressHud(String text) {
        if (mProgressHud == null) {
            mProgressHud = genProgerssHud();
        }
        // After a later setContentView the hud still hangs on the old root, so it is detached and
        // re-added, centred, to the current one.
        if (mProgressHud.getParent() != mOpRootView) {
            if (mProgressHud.getParent() != null) {
                ((ViewGroup) mProgressHud.getParent()).removeView(mProgressHud);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mOpRootView.addView(mProgressHud, layoutParams);
        }
        // Set on every call, so the no-argument overload resets the text to null.
        mProgressHud.setDefaultLoadingText(text);
        return mProgressHud;
    }

    protected ProgressHud genProgerssHud() {
        return new ProgressHud(this);
    }

    protected boolean needRegisterEventBus(){
        // Defaults to false, so no EventBus registration unless overridden.
        return false;
    }
}
