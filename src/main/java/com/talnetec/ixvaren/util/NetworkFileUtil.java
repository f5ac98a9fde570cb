package com.talnetec.ixvaren.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;

import java.io.File;
import java.util.Locale;

public class NetworkFileUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the install screen to be started from a non-Activity context.
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 尝试通过系统打开文件
     */
    public static void browseFile(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = mimeType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            // When no installed app handles the type, startActivity throws, and the user sees the
            // no_app_to_open_file prompt instead.
            context.startActivity(intent);
        } catch (Exception e) {
            new PromptOk(context).show(R.string.prompt, R.string.no_app_to_open_file, R.string.i_see);
        }
    }

    /**
     * 通过文件扩展名生成MIME类型
     */
    public static String mimeType(String extension) {
        String type = "*/*"; // 默认情况下，未知文件类型
        if (StringUtil.isEmpty(extension)) {
            return type;
        }

        if (extension.equals("txt")) {
            type = "text/plain";
        } else if (extension.equals("zip")) {
            type = "application/x-zip-compressed";
        } else if (extension.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (extension.equals("pptx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (extension.equals("jar")) {
            type = "application/java-archive";
        } else if (extension.equals("html")) {
            type = "text/html";
        } else if (extension.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else if (extension.equals("xlsx")) {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (extension.equals("doc")) {
            type = "application/msword";
        } else if (extension.equals("docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        return type;
    }

    /**
     * 通过文件生成MIME类型
     */
    public static String mimeType(File file) {
        String fileName = file.getName();
        String extension = "";

        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return mimeType(extension);
        } else {
            extension = fileName.substring(index + 1).toLowerCase(Locale.US);
            return mimeType(extension);
        }
    }
}
