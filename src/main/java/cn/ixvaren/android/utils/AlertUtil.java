/*
 * Shows a short toast from either a string or a string resource id.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {
    public static void t(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void t(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
