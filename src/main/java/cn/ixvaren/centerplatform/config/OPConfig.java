/*
 * Keeps process-wide client settings in one lazily created instance. init fills it and initializes
 * MMKV with the given context; getInstance hands it out and throws IllegalStateException until
 * init has run. The setters return the instance, so https mode, debug mode and host can be chained
 * after init. The auth-invalid callback is only stored here for others to fetch through the
 * getter.
 */
package cn.ixvaren.centerplatform.config;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * 全局配置
 */
public class OPConfig {

    /**
     * Not synchronized; repeated init calls reuse and overwrite this one object.
     */
    private static OPConfig instance;

    /** 上下文 */
    private Context context;
    /** 客户端Id */
    private String clientId;
    /** 密钥 */
    private String clientSecret;
    /** 服务器地址 */
    private String opServerHost;

    /** 是否是调试模式 */
    private boolean isDebugMode;
    /** 是否https模式 */
    private boolean isHttpSafe;

    private boolean isTestServer;

    private OPAuthInvalidCallback opAuthInvalidCallback;

    private OPConfig() {
    }

    public interface OPAuthInvalidCallback {
        /**
         * token失效回调
         *
         * @param opAuthorization
         *            opAuthorization
         */
        public void onAuthInvalid(String opAuthorization);
    }

    /**
     * 初始化配置
     *
     * @param context
     *            上下文
     * @param clientId
     *            客户端Id
     * @param clientSecret
     *            密钥
     * @param opServerHost
     *            服务器地址
     */
    public static OPConfig init(Context context, String clientId,
                                String clientSecret, String opServerHost,
                                OPAuthInvalidCallback opAuthInvalidCallback) {
        // A second init keeps the same object rather than building a new one.
        if (instance == null) {
            instance = new OPConfig();
        }

        // Every init overwrites these five fields, nulls included. isDebugMode and isHttpSafe are
        // not touched, so they keep earlier values (false at first).
        instance.context = context;
        instance.clientId = clientId;
        instance.clientSecret = clientSecret;
        instance.opServerHost = opServerHost;
        instance.opAuthInvalidCallback = opAuthInvalidCallback;

        // 初始化MMKV
        MMKV.initialize(context);


        return instance;
    }

    public static OPConfig getInstance() {
        if (instance == null) {
            // Guards against reading the config before init has set context and credentials.
            throw new IllegalStateException("You must init this instance before use it!");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public boolean isHttpSafe() {
        return isHttpSafe;
    }

    public String getOpServerHost() {
        return opServerHost;
    }

    /**
     * 是否是https模式
     */
    public OPConfig httpSafe(boolean isHttpSafe) {
        this.isHttpSafe = isHttpSafe;
        // Returning this allows init(...).httpSafe(true).openDebug(false) style chains.
        return this;
    }

    /**
     * 是否调试模式
     */
    public OPConfig openDebug(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
        return this;
    }

    /**
     * 设置服务器地址
     *
     */
    public OPConfig opServerHost(String opServerHost) {
        // Overrides the host passed to init.
        this.opServerHost = opServerHost;
        return this;
    }

    public OPAuthInvalidCallback getOpAuthInvalidCallback() {
        return opAuthInvalidCallback;
    }

    public OPConfig setOpAuthInvalidCallback(OPAuthInvalidCallback opAuthInvalidCallback) {
        this.opAuthInvalidCallback = opAuthInvalidCallback;
        return this;
    }
}
