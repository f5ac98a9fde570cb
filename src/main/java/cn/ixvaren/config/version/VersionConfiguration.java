/*
 * Collects the settings for checking and downloading an app update: a notification icon resource
 * id, an app name, a callback, a cache directory, and the names of the version file and the APK
 * file. Only the nested Builder can create an instance, because the constructor is private.
 * build() copies the builder's values and fills an unset cache directory or file name with a
 * default, and the instance then exposes getters only. The callback interface declares the methods
 * that supply the latest version description and its implementation class, plus one for a forcible
 * app close.
 */
package cn.ixvaren.config.version;

import android.os.Environment;

import cn.ixvaren.android.utils.version.IVersionDescription;
import cn.ixvaren.config.Config;

import java.io.File;
import java.util.Locale;

public class VersionConfiguration {
    private int downloadingApkNotificationIconRes;

    private String appName;

    private LatestVersionServiceCallback callback;

    private File cacheDir;

    private String versionFileName;

    private String apkFileName;

    public int getDownloadingApkNotificationIconRes() {
        return downloadingApkNotificationIconRes;
    }

    public String getAppName() {
        return appName;
    }

    public LatestVersionServiceCallback getCallback() {
        return callback;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public String getVersionFileName() {
        return versionFileName;
    }

    public String getApkFileName() {
        return apkFileName;
    }

    public static interface LatestVersionServiceCallback {
        public IVersionDescription getLatestVersion();

        public void onForcibleCloseApp();

        public Class<? extends IVersionDescription> getVersionDescriptionImpClass();
    }

    public static class Builder {
        public static final String DEFAULT_VERSION_FILE_NAME = "version.txt";

        /**
         * This value is computed once, when the Builder class is first initialized, from the
         * package name of the context that Config holds. Config must therefore have a usable
         * context by the time Builder is first used.
         */
        public static final String DEFAULT_APK_FILE_NAME = Config.getInstance().getContext().getPackageName() + ".apk";

        private int downloadingApkNotificationIconRes;

        private String appName;

        private LatestVersionServiceCallback callback;

        private File cacheDir;

        private String versionFileName;

        private String apkFileName;

        /**
         * The three constructor arguments have no defaults; build() copies them as given.
         */
        public Builder(int downloadingApkNotificationIconRes, String appName, LatestVersionServiceCallback callback) {
            this.downloadingApkNotificationIconRes = downloadingApkNotificationIconRes;
            this.appName = appName;
            this.callback = callback;
        }

        public VersionConfiguration build() {
            VersionConfiguration config = new VersionConfiguration();
            config.downloadingApkNotificationIconRes = downloadingApkNotificationIconRes;
            config.appName = appName;
            config.callback = callback;
            // Without setCacheDir, the cache directory is the shared external storage root
            // reported by Environment.
            config.cacheDir = (cacheDir == null) ? Environment.getExternalStorageDirectory() : cacheDir;
            config.versionFileName = (versionFileName == null) ? DEFAULT_VERSION_FILE_NAME : versionFileName;
            config.apkFileName = (apkFileName == null) ? DEFAULT_APK_FILE_NAME : apkFileName;
            return config;
        }

        public Builder setDownloadingApkNotificationIconRes(int downloadingApkNotificationIconRes) {
            this.downloadingApkNotificationIconRes = downloadingApkNotificationIconRes;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setCallback(LatestVersionServiceCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setVersionFileName(String versionFileName) {
            this.versionFileName = versionFileName;
            return this;
        }

        /**
         * Appends the extension when the name does not end in ".apk" in any letter case. For
         * example, "update" becomes "update.apk", while "Update.APK" is kept. The argument must be
         * non-null because toLowerCase is called on it.
         */
        public Builder setApkFileName(String apkFileName) {
            this.apkFileName = apkFileName;
            if (!apkFileName.toLowerCase(Locale.getDefault()).endsWith(".apk"))
                this.apkFileName = this.apkFileName + ".apk";
            return this;
        }
    }

    private VersionConfiguration() {
    }
}
