/*
 * Classifies file names by extension against fixed lists to tell whether a file can be viewed
 * online, played or shown as an image, and to pick a type icon. getExtension feeds every check.
 * openFileByOtherApps also uses it to look up a MIME type for a view intent.
 */
package cn.ixvaren.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.ixvaren.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File type rules by the extension of a file name (case-insensitive).
 */
public class FileUtil {
    /**
     * Entries are lower case without the dot, matching what getExtension returns.
     */
    private static final List<String> ONLINE_EXTENSIONS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("avi", "rmvb", "rm", "asf", "divx", "mpg", "mpeg", "mpe", "wmv", "mp4", "mkv", "vob", "m4v", "mov", "3gp", "flv");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "ogg", "amr", "wav", "m4a", "aac");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> ARCHIVE_EXTENSIONS = Arrays.asList("zip", "rar", "7z", "tar", "gz");

    /**
     * 文件扩展名(小写，不含点)，没有扩展名时为空字符串
     */
    private static String getExtension(String fileName) {
        if (fileName == null) return "";
        // lastIndexOf takes only the last part: a.tar.gz gives gz, .nomedia gives nomedia, and a
        // name ending in a dot gives an empty string. Locale.US keeps the lowercasing the same in
        // every locale.
        int index = fileName.lastIndexOf('.');
        return index == -1 ? "" : fileName.substring(index + 1).toLowerCase(Locale.US);
    }

    /**
     * 可通过在线文档服务浏览的文件(pdf 及 office 文档、文本)
     */
    public static boolean isSupportOpenOnline(String fileName) {
        // Null or extensionless names give an empty string, which no list contains, so the answer
        // is false.
        return ONLINE_EXTENSIONS.contains(getExtension(fileName));
    }

    /**
     * 可由播放器播放的音视频文件
     */
    public static boolean isSupportPlay(String fileName) {
        String extension = getExtension(fileName);
        return VIDEO_EXTENSIONS.contains(extension) || AUDIO_EXTENSIONS.contains(extension);
    }

    public static boolean isSupportImage(String fileName) {
        return IMAGE_EXTENSIONS.contains(getExtension(fileName));
    }

    /**
     * 文件存在且非空
     */
    public static boolean isFileExists(File file) {
        // Directories and zero-byte files count as missing.
        return file != null && file.isFile() && file.length() > 0;
    }

    public static int getFileTypeIcon(String fileName) {
        String extension = getExtension(fileName);
        // Checked in order, with the prefixes before the lists, so docx, docm or any extension
        // starting with doc gets the word icon. Report.XLSX lowercases to xlsx and gets the excel
        // icon.
        if (extension.equals("pdf")) return R.drawable.file_type_pdf;
        if (extension.startsWith("doc")) return R.drawable.file_type_word;
        if (extension.startsWith("xls")) return R.drawable.file_type_excel;
        if (extension.startsWith("ppt")) return R.drawable.file_type_ppt;
        if (extension.equals("txt")) return R.drawable.file_type_text;
        if (IMAGE_EXTENSIONS.contains(extension)) return R.drawable.file_type_image;
        if (VIDEO_EXTENSIONS.contains(extension)) return R.drawable.file_type_video;
        if (AUDIO_EXTENSIONS.contains(extension)) return R.drawable.file_type_audio;
        if (ARCHIVE_EXTENSIONS.contains(extension)) return R.drawable.file_type_archive;
        return R.drawable.file_type_unknown;
    }

    /**
     * 交给能打开此类文件的其他应用打开
     */
    public static void openFileByOtherApps(Context context, File file) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        // With no matching app, startActivity throws, and the user sees a toast instead.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertUtil.t(context, "没有可以打开此文件的应用");
        }
    }
}
