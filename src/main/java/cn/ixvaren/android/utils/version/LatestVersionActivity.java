/*
 * Shows an update prompt for a newer app version, described by an IVersionDescription passed in
 * the launching intent, and handles getting the new APK. onCreate decides whether the update is
 * forced and prepares a download notification, a progress dialog (forced updates only) and the
 * download callback. Every onResume then shows either the update prompt or the install prompt
 * again. Download callbacks only post messages to a Handler, which updates the notification and
 * dialog and, on success, installs the APK or asks the user to. Declining a forced update reports
 * onForcibleCloseApp to the configured callback and finishes the activity.
 */
package cn.ixvaren.android.utils.version;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.FileSystemPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.BasePermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.FileSystemPermissionDialog;
import cn.ixvaren.config.Config;
import cn.ixvaren.config.version.VersionConfiguration;
import cn.ixvaren.java.utils.MathUtil;

import java.io.File;

public class LatestVersionActivity extends Activity {

    private ProgressDialog pd = null;
    private IDownloadCallback downapkApkCallBack;
    /**
     * Built when the activity is constructed, so Config must already hold a version configuration.
     * The external app cache directory plus the configured APK file name is where downloads are
     * written and what the installer is given.
     */
    private File apkFile = new File(StorageUtil.getAppRootCacheDir(StorageUtil.StorageType.External), Config.getInstance().getVersionConfiguration().getApkFileName());
    private IVersionDescription description;
    private boolean isForcibleInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry the description under this key, since the next line
        // dereferences it.
        description = (IVersionDescription) getIntent().getSerializableExtra("version_description");
        // Example: installed version code 12 with a supported minimum of 15 forces the update,
        // while 15 or above makes it optional. This must be set before
        // initNotificationAndProgressDialog, which builds the progress dialog only for a forced
        // update.
        isForcibleInstall = DeviceUtil.getVersionCode(this) < description.getSupportMinVersion();
        initNotificationAndProgressDialog();
        initDownloadApkCallBack();
    }

    /**
     * Set once a prompt is shown and cleared in its onDismiss, so repeated onResume calls do not
     * stack a second update prompt.
     */
    private boolean promptUpdateAppDialogIsShowing;

    /**
     * Both branches offer a browser download. In the forced branch the negative button closes the
     * app through the configured callback; in the optional branch, cancelling or dismissing the
     * prompt just finishes this activity.
     */
    private void next() {
        if (promptUpdateAppDialogIsShowing) {
            return;
        }
        if (isForcibleInstall) {
            new PromptOkCancel(LatestVersionActivity.this, false) {
                @Override
                protected void onOk() {
                    downloadApkFromBrowser();
                }

                @Override
                protected void onCancel() {
                    Config.getInstance().getVersionConfiguration().getCallback().onForcibleCloseApp();
                    LatestVersionActivity.this.finish();
                }

                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    promptUpdateAppDialogIsShowing = false;
                }
            }.show(getString(R.string.app_name), description.getUpdateMessage(), R.string.download_from_browser, R.string.logout_app);
        } else {
            new PromptOkCancel(LatestVersionActivity.this) {
                @Override
                protected void onOk() {
                    downloadApkFromBrowser();
                }

                @Override
                protected void onCancel() {
                    LatestVersionActivity.this.finish();
                }

                @Override
                protected void onDismiss() {
                    super.onDismiss();
                    promptUpdateAppDialogIsShowing = false;
                    LatestVersionActivity.this.finish();
                }
            }.show(getString(R.string.app_name), description.getUpdateMessage(), R.string.download_from_browser, R.string.remind_me_later);
        }
        // Set after show() because the onDismiss callbacks that clear it only run later.
        promptUpdateAppDialogIsShowing = true;
    }

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder nBuilder;

    private void initNotificationAndProgressDialog() {
        VersionConfiguration versionConfiguration = Config.getInstance().getVersionConfiguration();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts as an indeterminate bar with a running chronometer until the first progress
        // message makes it determinate.
        nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(versionConfiguration.getDownloadingApkNotificationIconRes())
                .setContentTitle(versionConfiguration.getAppName())
                .setContentText(getString(R.string.nvdn_ing_text))
                .setTicker(getString(R.string.nvdn_ing_ticker))
                .setUsesChronometer(true)
                .setProgress(100, 0, true);
        // pd stays null for optional updates, and later code uses pd != null as the test for a
        // forced update.
        if (isForcibleInstall) {
            pd = new ProgressDialog(this, 0);
            pd.setTitle(R.string.prompt);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(getString(R.string.downloading));
            pd.setMax(100);
            pd.setProgress(0);
            pd.setCancelable(false);
        }

    }

    private static final int WHAT_MODIFY_PROGRESS = 1;
    private static final int WHAT_DOWNLOAD_SUCCESS = WHAT_MODIFY_PROGRESS + 1;
    private static final int WHAT_DOWNLOAD_FAILURE = WHAT_DOWNLOAD_SUCCESS + 1;
    /**
     * One notification id, so each progress update replaces the same notification and cancel
     * removes it.
     */
    private static final int NOTIFICATION_DOWNLOAD_PROGRESS = 136;
    /**
     * Last percent posted by onProgress. Starting at -1 lets the first multiple of 5, including 0,
     * through.
     */
    private int lastProgress = -1;
    /**
     * Created with the activity on the main thread. The download callback only posts messages
     * here, so all notification and dialog updates run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MODIFY_PROGRESS:
                    notifyDownloadProgress(msg.arg1);
                    break;
                case WHAT_DOWNLOAD_SUCCESS:
                    onPostApkDownload(true);
                    break;
                case WHAT_DOWNLOAD_FAILURE:
                    onPostApkDownload(false);
                    break;
            }
            return false;
        }
    });

    private void initDownloadApkCallBack() {
        downapkApkCallBack = new IDownloadCallback() {
            @Override
            public void onPreDownload(DownloadRequestForm form) {
                Message message = handler.obtainMessage();
                message.what = WHAT_MODIFY_PROGRESS;
                message.arg1 = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onProgress(DownloadRequestForm form) {
                // Throttles updates to 5% steps and drops repeats: 3% is skipped, the first 5% is
                // posted, a repeated 5% is ignored, and 10% is posted next.
                int percent = MathUtil.getPercent(form.getCurrentDownloadSize(), form.getTotalSize());
                if (percent % 5 == 0) {
                    if (lastProgress == percent) {
                        return;
                    }
                    lastProgress = percent;
                    Message message = handler.obtainMessage();
                    message.what = WHAT_MODIFY_PROGRESS;
                    message.arg1 = percent;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onDownloadSuccess(DownloadRequestForm form) {
                // A success report is accepted only if the target file exists, is a regular file
                // and is non-empty; otherwise it is handled as a failure.
                if (apkFile != null && apkFile.exists() && apkFile.isFile() && apkFile.length() > 0) {
                    handler.sendEmptyMessage(WHAT_DOWNLOAD_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WHAT_DOWNLOAD_FAILURE);
                }
            }

            @Override
            public void onDownloadFailure(DownloadRequestForm form) {
                handler.sendEmptyMessage(WHAT_DOWNLOAD_FAILURE);
            }
        };
    }

    /**
     * Shows the forced-update dialog on the first progress message, then advances it by a fixed 5
     * per message, while the notification gets the exact percent.
     */
    private void notifyDownloadProgress(int progress) {
        LogUtil.d("sssss", "" + progress);
        nBuilder.setProgress(100, progress, false).setContentInfo(progress + "%");
        notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS, nBuilder.build());
        if (pd != null) {
            if (!pd.isShowing()) {
                pd.show();
            }
            pd.incrementProgressBy(5);
        }
    }

    /**
     * For a forced update the install prompt is shown, and needPromptInstallApk makes each later
     * onResume show it again, so returning from the installer without installing still blocks the
     * app. An optional update goes straight to the installer. On success the notification switches
     * to its finished text and is removed 2500 ms later.
     */
    private void onPostApkDownload(boolean success) {
        if (success) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (isForcibleInstall) {
                needPromptInstallApk = true;
                showInstallApkDialog();
            } else {
                ActivityUtil.installApk(this, apkFile);
            }
            nBuilder.setTicker(getString(R.string.nvdn_ok_ticker)).setContentText(getString(R.string.nvdn_ok_text)).setContentInfo("100%");
            notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS, nBuilder.build());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(NOTIFICATION_DOWNLOAD_PROGRESS);
                }
            }, 2500);
        } else {
            notificationManager.cancel(NOTIFICATION_DOWNLOAD_PROGRESS);
            // pd is non-null only for a forced update. Only then does the user get a prompt whose
            // OK closes the app; an optional update just loses its notification.
            if (pd != null) {
                pd.dismiss();
                new PromptOk(LatestVersionActivity.this, false) {
                    @Override
                    protected void onOk() {
                        Config.getInstance().getVersionConfiguration().getCallback().onForcibleCloseApp();
                        LatestVersionActivity.this.finish();
                    }
                }.show(R.string.prompt, R.string.msg_new_version_detect_exception);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.e("版本升级activityg关闭！");
        super.onDestroy();
    }

    private boolean needPromptInstallApk;

    /**
     * Offers to install the downloaded APK or close the app. It is shown after a forced download
     * succeeds and again on each resume while needPromptInstallApk is set.
     */
    private void showInstallApkDialog() {
        new PromptOkCancel(LatestVersionActivity.this, false) {
            @Override
            protected void onOk() {
                ActivityUtil.installApk(LatestVersionActivity.this, apkFile);
            }

            @Override
            protected void onCancel() {
                Config.getInstance().getVersionConfiguration().getCallback().onForcibleCloseApp();
                LatestVersionActivity.this.finish();
            }
        }.show(R.string.prompt, R.string.msg_new_version_download_success_please_install, R.string.ok, R.string.logout_app);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the storage permission dialog is up, resuming must not put an update or install
        // prompt on top of it.
        if (fileSystemPermissionDialog != null && fileSystemPermissionDialog.isShowing()) {
            return;
        }
        if (needPromptInstallApk) {
            showInstallApkDialog();
        } else {
            next();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the checker, which exists only after downLoadApk has run
        // once.
        if (fileSystemPermissionChecker != null) {
            fileSystemPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The checker and its dialog are created on the first call and reused afterwards. If check()
     * fails the method returns, and the granted callback later calls downLoadApk again, which then
     * passes the check and starts the asynchronous download with the shared callback. Cancelling
     * the permission dialog closes the app through the configured callback.
     */
    public void downLoadApk() {
        if (fileSystemPermissionChecker == null) {
            if (fileSystemPermissionDialog == null) {
                fileSystemPermissionDialog = (FileSystemPermissionDialog) new FileSystemPermissionDialog(this).setCallback(new BasePermissionDialog.Callback() {
                    @Override
                    public void onCancel() {
                        Config.getInstance().getVersionConfiguration().getCallback().onForcibleCloseApp();
                        LatestVersionActivity.this.finish();
                    }
                });
            }
            fileSystemPermissionChecker = (FileSystemPermissionChecker) new FileSystemPermissionChecker(this).setCustomDialog(fileSystemPermissionDialog).setCallback(new BasePermissionChecker.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    downLoadApk();
                }

                @Override
                public void onPermissionDenied() {

                }
            });
        }
        if (!fileSystemPermissionChecker.check()) {
            return;
        }
        // Errors raised while starting the download are logged and shown as a long toast. Later
        // failures arrive through onDownloadFailure instead.
        try {
            HttpUtil.downloadAsync(new DownloadRequestForm(description.getDownloadUrl(), apkFile), downapkApkCallBack);
        } catch (Exception e) {
            LogUtil.e("downLoadApk: " + e);
            Toast.makeText(getApplicationContext(), R.string.msg_new_version_detect_exception, Toast.LENGTH_LONG).show();
        }
    }

    private FileSystemPermissionChecker fileSystemPermissionChecker;
    private FileSystemPermissionDialog fileSystemPermissionDialog;

    /**
     * Opens the description's browser download URL with ACTION_VIEW. Any exception from parsing or
     * starting the viewer ends in the same toast as a failed download.
     */
    public void downloadApkFromBrowser() {
        try {
            Uri uri = Uri.parse(description.getBrowserDownloadUrl());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            LogUtil.e("downloadApkFromBrowser: " + e);
            Toast.makeText(getApplicationContext(), R.string.msg_new_version_detect_exception, Toast.LENGTH_LONG).show();
        }
    }
}
