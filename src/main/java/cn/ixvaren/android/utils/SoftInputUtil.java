/*
 * Shows or hides the soft keyboard for a view, sets an activity's soft input mode, and estimates
 * the keyboard height from the visible window frame.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

    public static void showSoftKeyboard(View view) {
        // Takes focus first, since the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setSoftInputAlwaysVisiable(Activity activity) {
        // Both modes also resize the window so content stays above the keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void setSoftInputAlwaysHidden(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 软键盘当前高度(像素)：窗口根视图被遮住的部分；遮住不到根视图高度的四分之一时视为键盘收起，返回 0
     */
    public static int measureSoftKeyboard(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getHeight();
        // A root of 1920 with a visible bottom of 1100 gives 820, which is over 480, so 820 is
        // returned. A 120 gap such as a navigation bar stays under the quarter and gives 0.
        int covered = rootHeight - visible.bottom;
        return covered > rootHeight / 4 ? covered : 0;
    }
}
