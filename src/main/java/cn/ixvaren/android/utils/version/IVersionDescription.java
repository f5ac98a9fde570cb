package cn.ixvaren.android.utils.version;

import java.io.Serializable;

/**
 * The latest release of the app, as the version service describes it. Handed to
 * LatestVersionActivity as the "version_description" extra.
 */
public interface IVersionDescription extends Serializable {
    /**
     * versionCode of the latest release
     */
    int getVersionCode();

    /**
     * Installed versions below this versionCode must update (forced update).
     */
    int getSupportMinVersion();

    String getUpdateMessage();

    /**
     * Direct link to the apk file.
     */
    String getDownloadUrl();

    /**
     * Download page to open in the browser.
     */
    String getBrowserDownloadUrl();
}
