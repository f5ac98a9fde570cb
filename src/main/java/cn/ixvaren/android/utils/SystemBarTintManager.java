/*
 * Stores the wanted colour even while tinting is off, and setStatusBarTintEnabled re-applies it at
 * its end, so the two setters may be called in either order. On 4.4 the tint view is made once and
 * added to the decor view; later calls only change its visibility.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of an activity: from Android 5.0 through the window's status bar colour,
 * on 4.4 with a coloured view under the translucent status bar.
 */
public class SystemBarTintManager {
    private final Window window;
    private View statusBarTintView;
    private boolean statusBarTintEnabled;
    private int tintColor = Color.BLACK;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (enabled) {
                // The bar must not be translucent and the window must draw system bar backgrounds
                // for setStatusBarColor to show. Disabling leaves these flags and the colour as
                // they are.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (enabled && statusBarTintView == null) {
                // Translucency lets the window draw beneath the status bar, where the view sits,
                // sized to the bar's height at the top of the decor FrameLayout.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                statusBarTintView = new View(window.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
                params.gravity = Gravity.TOP;
                ((ViewGroup) window.getDecorView()).addView(statusBarTintView, params);
            }
            if (statusBarTintView != null) {
                statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
        setTintColor(tintColor);
    }

    public void setTintColor(int color) {
        tintColor = color;
        // While tinting is disabled, the colour is only remembered.
        if (!statusBarTintEnabled) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        } else if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
    }

    private int getStatusBarHeight() {
        int resId = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looked up from the system dimension; if it is missing, the height is 0 and the view
        // takes no space.
        return resId > 0 ? window.getContext().getResources().getDimensionPixelSize(resId) : 0;
    }
}
