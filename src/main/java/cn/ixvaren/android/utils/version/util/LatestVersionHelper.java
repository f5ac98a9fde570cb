/*
 * The calling thread waits up to three seconds while a background thread asks the configured
 * callback for the latest version, and any answer it gets is written to the cache file. On a
 * timeout, a failure or a null answer, the cached JSON is read back as the callback's
 * implementation class. The update screen opens only when the chosen version code is higher than
 * the installed one.
 */
package cn.ixvaren.android.utils.version.util;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.android.utils.version.IVersionDescription;
import cn.ixvaren.android.utils.version.LatestVersionActivity;
import cn.ixvaren.config.Config;
import cn.ixvaren.config.version.VersionConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Version check of the app's start. The latest version comes from VersionConfiguration's
 * callback (a network call, run on its own thread) and is kept as JSON in the configured cache
 * dir and version file. When the service doesn't answer in time, the version kept from an
 * earlier check is used.
 */
public class LatestVersionHelper {
    private static final String TAG = "LATEST_VERSION";
    /**
     * Upper bound on how long the caller's thread waits for the service before falling back to the
     * cache.
     */
    private static final long FETCH_TIMEOUT_SECONDS = 3;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Starts LatestVersionActivity when a version newer than the installed one is known.
     *
     * @return whether the update transaction (LatestVersionActivity) was started
     */
    public static boolean startCheckVersionTransaction(Activity activity) {
        VersionConfiguration configuration = Config.getInstance().getVersionConfiguration();
        IVersionDescription latest = fetchLatestVersion(configuration);
        if (latest == null) {
            latest = readCachedVersion(configuration);
        }
        // An equal version code does not start the update, and a null from both sources also
        // returns false.
        if (latest == null || latest.getVersionCode() <= DeviceUtil.getVersionCode(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, LatestVersionActivity.class);
        // Passed as a Serializable extra, which IVersionDescription extends.
        intent.putExtra("version_description", latest);
        activity.startActivity(intent);
        return true;
    }

    private static IVersionDescription fetchLatestVersion(final VersionConfiguration configuration) {
        FutureTask<IVersionDescription> task = new FutureTask<>(new Callable<IVersionDescription>() {
            @Override
            public IVersionDescription call() throws Exception {
                IVersionDescription latest = configuration.getCallback().getLatestVersion();
                if (latest != null) {
                    try {
                        // A cache failure is only logged; the fetched version is still returned.
                        cacheVersion(configuration, latest);
                    } catch (IOException e) {
                        LogUtil.e(TAG, "缓存版本信息失败", e);
                    }
                }
                return latest;
            }
        });
        // The thread keeps running after a timeout, so a late answer is still cached for the next
        // check.
        new Thread(task, "latest-version").start();
        try {
            // A timeout, an interruption and any exception from the callback, which arrives
            // wrapped in ExecutionException, all end in null here.
            return task.get(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.e(TAG, "获取最新版本信息失败", e);
            return null;
        }
    }

    private static File getVersionFile(VersionConfiguration configuration) {
        return new File(configuration.getCacheDir(), configuration.getVersionFileName());
    }

    private static void cacheVersion(VersionConfiguration configuration, IVersionDescription description) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(getVersionFile(configuration)), UTF_8);
        try {
            // Gson writes the fields of the runtime class, so the reader has to use the same
            // implementation class. The FileOutputStream replaces any earlier file.
            new Gson().toJson(description, writer);
        } finally {
            writer.close();
        }
    }

    private static IVersionDescription readCachedVersion(VersionConfiguration configuration) {
        File file = getVersionFile(configuration);
        // With no file yet, for example before the first successful fetch, there is no fallback.
        if (!file.isFile()) return null;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8);
            try {
                return new Gson().fromJson(reader, configuration.getCallback().getVersionDescriptionImpClass());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "读取缓存的版本信息失败", e);
            return null;
        }
    }
}
