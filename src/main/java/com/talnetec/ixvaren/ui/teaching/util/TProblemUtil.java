/*
 * Builds reply text whose whole content is one clickable span that opens the profile of the user
 * being replied to, and keeps a short-lived flag that a span was tapped.
 */
package com.talnetec.ixvaren.ui.teaching.util;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.util.CommonOperation;

public class TProblemUtil {
    public static CharSequence setReplyContentOnEdit(String value, int toUserId, Context ctx) {
        MyClickableSpan span = new MyClickableSpan(value, ctx);
        span.userId = toUserId;
        SpannableString ss = new SpannableString(value);
        // Inclusive-exclusive: text typed before the start joins the span, text typed after the
        // end does not.
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static class MyClickableSpan extends ClickableSpan {
        String value;
        Context context;

        int userId;

        public MyClickableSpan(String value, Context ctx) {
            this.value = value;
            this.context = ctx;
        }

        /**
         * Shared by all spans; stays true for about 100 ms after any span click, so other code can
         * read it to tell that a span was just tapped.
         */
        public static boolean isWordClicked = false;

        @Override
        public void onClick(View widget) {
            isWordClicked = true;

            // The context must be a BaseActivity, or this cast throws.
            CommonOperation.showUserInfo(((BaseActivity) context), userId);

            // The Handler binds to the looper of the thread running onClick, and the flag is reset
            // there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWordClicked = false;
                }
            }, 100);
        }

        //可选，更改字体颜色
        public void updateDrawState(TextPaint ds) {
            // Without a call to super, the text takes only this color and gets no underline.
            ds.setColor(App.getAppContext().getResources().getColor(R.color.weibo_list_span_color));
        }
    }
}
