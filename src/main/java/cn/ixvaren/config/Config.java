/*
 * Holds app-wide settings in one lazily created instance. init must run first; after that
 * getInstance returns the same object, and before it getInstance throws IllegalStateException.
 * Storage and version configurations are stored through their init methods, and their getters
 * throw until then, while the HTTP client type falls back to SAFE when unset.
 */
package cn.ixvaren.config;

import android.content.Context;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.config.storage.StorageConfiguration;
import cn.ixvaren.config.version.VersionConfiguration;

public class Config {
    private static Config instance;
    private Context context;
    private boolean isDebugMode;
    private HttpUtil.ClientType okHttpClentType;

    private StorageConfiguration storageConfiguration;
    private VersionConfiguration versionConfiguration;

    private Config(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls return it unchanged and ignore their
     * context.
     */
    public static Config init(Context context) {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;
    }

    public static Config getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must init this instace before use it!");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Returns this for chaining, e.g.
     * Config.init(ctx).setDebugMode(true).setOkHttpClientType(type).
     */
    public Config setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
        return this;
    }

    public void initStorageConfiguration(StorageConfiguration storageConfiguration) {
        this.storageConfiguration = storageConfiguration;
    }

    /**
     * A null field, including one set by passing null to the setter, yields SAFE.
     */
    public HttpUtil.ClientType getOkHttpClientType() {
        if (okHttpClentType == null) {
            return HttpUtil.ClientType.SAFE;
        }
        return okHttpClentType;
    }

    public Config setOkHttpClientType(HttpUtil.ClientType okHttpClentType) {
        this.okHttpClentType = okHttpClentType;
        return this;
    }

    public StorageConfiguration getStorageConfiguration() {
        if (storageConfiguration == null) {
            throw new IllegalStateException("You must init the storageConfiguration before use it!");
        }
        return storageConfiguration;
    }

    public VersionConfiguration getVersionConfiguration() {
        if (versionConfiguration == null) {
            throw new IllegalStateException("You must init the versionConfiguration before use it!");
        }
        return versionConfiguration;
    }

    public void initVersionConfiguration(VersionConfiguration versionConfiguration) {
        this.versionConfiguration = versionConfiguration;
    }
}
