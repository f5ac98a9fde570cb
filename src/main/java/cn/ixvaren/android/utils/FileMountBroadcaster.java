/*
 * Sends a media scanner broadcast with a file URI for the given path, so the media store picks up
 * that file.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileMountBroadcaster {
    /**
     * 通知媒体库扫描新文件，使相册等应用能看到它
     */
    public static void broadcastFileMount(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }
}
