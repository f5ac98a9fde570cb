/*
 * Stand-in for Tencent MMKV's Java class (com.tencent.mmkv.MMKV). The served AAR's MMKV needs its
 * native library, built for Android's own libc only: MMKV.initialize throws UnsatisfiedLinkError on
 * this JVM (under Robolectric too). The app only initialises MMKV, which makes its storage folder.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {

    /** Makes the storage folder, files/mmkv, and returns its path. */
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
