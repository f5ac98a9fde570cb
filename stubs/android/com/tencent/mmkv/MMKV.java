/*
 * Stand-in for Tencent MMKV's Java class (com.tencent.mmkv.MMKV). The served AAR's MMKV needs its
 * native library, built for Android's own libc only: MMKV.initialize throws UnsatisfiedLinkError on
 * this JVM (under Robolectric too). This one keeps the key-value store the app uses (the OP SDK's
 * auth cache) in the app's SharedPreferences file "mmkv".
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {

    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Makes the storage folder, files/mmkv, and returns its path. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** The default store; initialize must have been called. */
    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv", Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    /** The value, or null when the key is missing. */
    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }
}
