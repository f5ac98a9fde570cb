/*
 * Starts WebActivity from the given Context, with the url and title as the "url" and "title"
 * extras.
 */
package com.talnetec.ixvaren.ui.web;

import android.content.Context;
import android.content.Intent;

import com.talnetec.ixvaren.util.ui.WebActivity;

/**
 * 在应用内的网页界面中打开一个地址
 */
public class SCWebUtil {

    public static void openWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
