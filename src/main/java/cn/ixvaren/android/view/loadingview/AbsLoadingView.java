/*
 * Overlay that shows either a loading view or an error view, both supplied by a subclass and
 * centred, over a background colour picked for each mode. It starts hidden. showForLoading and
 * showForError make it visible, switch which child is shown and record whether loading is in
 * progress, and hide removes it from layout. A click handler registered in the constructor checks
 * that loading flag and the reload switch before calling the reload listener.
 */
package cn.ixvaren.android.view.loadingview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**通过addView方式使用本组件。
 * 如果onReloadListener被设置过且允许重新加载，非加载状态下点击组件，会回调
 */
public abstract class AbsLoadingView extends RelativeLayout {

    protected Context context;

    /**
     * Used only by clickListener, and may stay null.
     */
    protected OnReloadListener onReloadListener;
    /**
     * Defaults to false, so clicks do nothing until setReloadEnable(true) is called.
     */
    protected boolean reloadEnable;

    /**
     * Set by showForLoading and cleared by showForError and hide; while true, clicks are ignored.
     */
    protected boolean isLoading;

    protected View loadingView;
    protected View errorView;

    /**
     * Both colours are applied only when showForLoading or showForError runs, so changing one
     * affects the next show call, not the current display.
     */
    protected int defaultLoadingBgColor;
    protected int defaultErrorBgColor;


    public AbsLoadingView(Context context) {
        this(context, null);
    }

    public AbsLoadingView(Context context, AttributeSet attr) {
        super(context, attr);

        this.context = context;
        // clickListener is already set here, because this class's field initializers run right
        // after super().
        setOnClickListener(clickListener);
        setVisibility(View.GONE);

        defaultLoadingBgColor = Color.WHITE;
        defaultErrorBgColor = Color.WHITE;

        // genLoadingView and genErrorView run from here, before any subclass field initializers.
        init();
    }

    protected void init() {
        loadingView = genLoadingView();
        // A null view is simply not added, and every later use checks for null.
        if (loadingView != null) {
            // Layout params of any type other than RelativeLayout.LayoutParams make this cast
            // throw ClassCastException.
            LayoutParams loadingViewLayoutParams = (LayoutParams) loadingView.getLayoutParams();
            if (loadingViewLayoutParams == null) {
                loadingViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Both children are centred on top of each other, which is why the show methods switch
            // their visibility.
            loadingViewLayoutParams.addRule(CENTER_IN_PARENT);
            addView(loadingView, loadingViewLayoutParams);
        }

        errorView = genErrorView();
        if (errorView != null) {
            LayoutParams errorViewLayoutParams = (LayoutParams) errorView.getLayoutParams();
            if (errorViewLayoutParams == null) {
                errorViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            errorViewLayoutParams.addRule(CENTER_IN_PARENT);
            addView(errorView, errorViewLayoutParams);
        }
    }


    protected abstract View genLoadingView();

    protected abstract View genErrorView();

    /***
     * This method will be handle star loading
     */
    public void showForLoading() {
        showForLoading(null);
    }

    public void showForLoading(int stringId) {
        // The id is resolved with context.getString; an unknown id throws
        // Resources.NotFoundException.
        showForLoading(context.getString(stringId));
    }

    /**
     * This method will be handle star loading
     */
    public void showForLoading(String message) {
        isLoading = true;
        setVisibility(View.VISIBLE);
        setBackgroundColor(defaultLoadingBgColor);
        if (loadingView != null) loadingView.setVisibility(VISIBLE);
        if (errorView != null) errorView.setVisibility(INVISIBLE);
    }

    /**
     * This method will be handle show error view
     */
    public void showForError() {
        // Passes null, so showErrorMessage implementations must accept a null message.
        showForError(null);
    }

    public void showForError(int stringId) {
        showForError(context.getString(stringId));
    }

    /**
     * This method will be handle show error view
     */
    public void showForError(String message) {
        setVisibility(View.VISIBLE);
        setBackgroundColor(defaultErrorBgColor);
        isLoading = false;
        if (loadingView != null) loadingView.setVisibility(INVISIBLE);
        if (errorView != null) errorView.setVisibility(VISIBLE);
        // Runs last, after the error view has been made visible.
        showErrorMessage(message);
    }

    protected abstract void showErrorMessage(String message);

    /**
     * This method will be handle hide view
     */
    public void hide() {
        isLoading = false;
        // A GONE view takes no space and receives no clicks while hidden.
        setVisibility(View.GONE);
    }

    public void setOnReloadListener(OnReloadListener l) {
        this.onReloadListener = l;
    }

    public void setReloadEnable(boolean reloadEnable) {
        this.reloadEnable = reloadEnable;
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks made while the loading view is shown never request a reload.
            if (isLoading)
                return;

            // Needs both the switch and a listener; if either is missing, the click does nothing.
            if (reloadEnable)
                if (onReloadListener != null)
                    onReloadListener.onReload();
        }
    };

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Returns this so both colour setters can be chained.
     */
    public AbsLoadingView setDefaultLoadingBgColor(int defaultLoadingBgColor) {
        this.defaultLoadingBgColor = defaultLoadingBgColor;
        return this;
    }

    public AbsLoadingView setDefaultErrorBgColor(int defaultErrorBgColor) {
        this.defaultErrorBgColor = defaultErrorBgColor;
        return this;
    }
}
