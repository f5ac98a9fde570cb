/*
 * Opens a lesson's attached file with another app, first downloading it into the app's teaching
 * cache after the user confirms. The cached name is derived from the lesson, so a file downloaded
 * once is found and opened directly the next time.
 */
package com.talnetec.ixvaren.ui.teaching.util;

import android.content.Context;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.java.utils.MD5Util;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.model.CommonDownloadCallback;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;

import java.io.File;

public class LessonFileUtil {
    public static void openLessonFile(final Context context, final String fileUrl, final TLesson1 lesson) {
        if (fileUrl == null) {
            App.Logger.t(context, R.string.open_document_error);
            return;
        }
        // Example: title a/b and extension pdf, on a system whose separator is /, give the md5 of
        // the id followed by _a_b.pdf; a null title or extension becomes the text null in the
        // name.
        String fileName = MD5Util.md5(lesson.getId()) + "_" + fileNamePart(lesson.getTitle()) + "." + fileNamePart(lesson.getExtension());
        final File file = new File(StorageUtil.getChildDirOfAppRootCache("teaching"), fileName);

        // A missing path, a directory, or an empty file left by an interrupted download all count
        // as not cached.
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            new PromptOkCancel(context) {
                @Override
                protected void onOk() {
                    try {
                        // Only errors thrown while starting the download reach this catch; the
                        // download's outcome arrives through the callback.
                        HttpUtil.downloadAsync(new DownloadRequestForm(fileUrl, file)
                                , new CommonDownloadCallback(context, true) {
                                    @Override
                                    protected void handleOnDownloadSuccess(String url, File downloadedFile) {
                                        super.handleOnDownloadSuccess(fileUrl, downloadedFile);

                                        // Opens the file built above, the same one the request was
                                        // told to write to.
                                        FileUtil.openFileByOtherApps(this.context, file);
                                    }
                                });
                    } catch (Exception e) {
                        App.Logger.t(context, R.string.file_download_failure);

                    }
                }
            }.show(R.string.download, lesson.getTitle() + "." + lesson.getExtension());
        } else
            FileUtil.openFileByOtherApps(context, file);
    }

    /**
     * Replaces path separators so a title cannot create subdirectories inside the cache folder.
     */
    private static String fileNamePart(String part) {
        return part == null ? null : part.replace(File.separatorChar, '_');
    }
}
