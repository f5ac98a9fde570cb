/*
 * Supplies a fresh OkHttp builder for callers to finish; the flag only narrows connection specs to
 * MODERN_TLS, which rules out cleartext.
 */
package cn.ixvaren.centerplatform.utils.http;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

class OkHttpUtil {

    /**
     * https模式下只允许TLS连接，否则也允许明文http
     */
    static OkHttpClient.Builder getDefaultOkHttpClientBuilder(boolean isHttpSafe) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (isHttpSafe) {
            builder.connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS));
        }
        return builder;
    }
}
