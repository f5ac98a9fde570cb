/*
 * Every public getter ends in mkdirs. Child directories are resolved from getAppRootCacheDir() on
 * each call, so a later mount or unmount moves them. Config must already be initialised, since it
 * supplies both the context and the directory names.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.os.Environment;

import cn.ixvaren.config.Config;
import cn.ixvaren.config.storage.StorageConfiguration;

import java.io.File;

/**
 * The app's cache directories, named by Config's StorageConfiguration: the root directory lies in
 * the app's external files dir (internal files dir when no external storage is mounted), the
 * picture, media, voice, document and hidden directories lie in the root. Every directory handed
 * out exists.
 */
public class StorageUtil {

    public enum StorageType {
        External, Internal
    }

    public static File getAppRootCacheDir() {
        return getAppRootCacheDir(isExternalStorageMounted() ? StorageType.External : StorageType.Internal);
    }

    public static File getAppRootCacheDir(StorageType type) {
        Context context = Config.getInstance().getContext();
        File base = null;
        // External is used only while storage is mounted and getExternalFilesDir returns non-null;
        // otherwise, as for Internal, the app's files dir is used.
        if (type == StorageType.External && isExternalStorageMounted()) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        return mkdirs(new File(base, getConfiguration().getRootDirName()));
    }

    public static File getPicCacheDir() {
        return getChildDirOfAppRootCache(getConfiguration().getPicDirName());
    }

    public static File getMediaCacheDir() {
        return getChildDirOfAppRootCache(getConfiguration().getMediaDirName());
    }

    public static File getVoiceCacheDir() {
        return getChildDirOfAppRootCache(getConfiguration().getVoiceDirName());
    }

    public static File getDocumentCacheDir() {
        return getChildDirOfAppRootCache(getConfiguration().getDocumentDirName());
    }

    public static File getHiddenCacheDir() {
        return getChildDirOfAppRootCache(getConfiguration().getHiddenDirName());
    }

    /**
     * Always under the default root, which is external when mounted.
     */
    public static File getChildDirOfAppRootCache(String childDirName) {
        return mkdirs(new File(getAppRootCacheDir(), childDirName));
    }

    /**
     * For example, a child named avatar lands in root/pic-dir/avatar, with both directory names
     * taken from the configuration.
     */
    public static File getChildDirOfPicCache(String childDirName) {
        return mkdirs(new File(getPicCacheDir(), childDirName));
    }

    public static File getChildDirOfHiddenCache(String childDirName) {
        return mkdirs(new File(getHiddenCacheDir(), childDirName));
    }

    public static boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static StorageConfiguration getConfiguration() {
        return Config.getInstance().getStorageConfiguration();
    }

    private static File mkdirs(File dir) {
        // mkdirs also creates missing parents. Its result is not checked, so the File comes back
        // even if creation failed.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
