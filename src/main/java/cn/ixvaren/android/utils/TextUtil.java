/*
 * Text helpers: one applies a system font file to a TextView when that file exists, and the other
 * copies trimmed text to the clipboard, then calls AlertUtil.t with a string resource.
 */
package cn.ixvaren.android.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import cn.ixvaren.R;

import java.io.File;

public class TextUtil {
    /**
     * 小米miui设置字体
     */
    public static void setTypefaceIfMiUi(TextView textView) {
        File file = new File("/system/fonts/Miui-Regular.ttf");
        // If the font file is absent, the TextView keeps its current typeface.
        if (file.exists()) {
            Typeface typeFace = Typeface.createFromFile(file);
            if (typeFace != null) {
                textView.setTypeface(typeFace);
            }
        }
    }

    public static void copy(String string, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is removed before copying, and a null string throws
        // NullPointerException here.
        clipboardManager.setText(string.trim());
        AlertUtil.t(context, R.string.copyed);
    }
}
