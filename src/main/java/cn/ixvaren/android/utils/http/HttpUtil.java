/*
 * Builds and runs OkHttp requests: blocking GET, form POST, JSON POST and multipart upload, plus
 * downloads of a URL into a file, either on the calling thread or through OkHttp's async queue
 * with progress sent to an IDownloadCallback. Each request method takes an optional client and
 * falls back to getDefaultClient when it is null. GET and both POST methods also check the URL and
 * copy the non-empty header values onto the Request.Builder. getDefaultClient picks a builder from
 * the SDK level and Config's ClientType, sets 15-second timeouts and adds the signing interceptor
 * ahead of the logging one. The caller owns every returned Response and must close it.
 */
package cn.ixvaren.android.utils.http;

import android.os.Build;

import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import cn.ixvaren.config.Config;
import cn.ixvaren.java.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Tag for the log line written when the pre-21 builder is chosen.
     */
    private static final String TAG = "TAG_HTTP_UTIL";

    /**
     * Separate tags let URL, header and form-parameter log lines be filtered on their own.
     */
    private static final String TAG_URL = "TAG_HTTP_UTIL_URL";
    private static final String TAG_HEADER = "TAG_HTTP_UTIL_HEADER";
    private static final String TAG_PARAM = "TAG_HTTP_UTIL_PARAM";


    /**
     * Timeouts are in seconds; getDefaultClient applies them to read, write and connect.
     */
    public static final int DEFAULT_READ_TIMEOUT = 15;
    public static final int DEFAULT_WRITE_TIMEOUT = 15;
    public static final int DEFAULT_CONNECT_TIMEOUT = 15;


    /**
     * Passing a null client means a new default client is built for this single call.
     */
    public static Response get(String url, HashMap<String, Object> headers) throws IOException {
        return get(null, url, headers);
    }

    /**
     * Blocks the calling thread until the response headers arrive. A non-2xx status is returned as
     * a normal Response, while network failures throw IOException from execute.
     */
    public static Response get(OkHttpClient client, String url, HashMap<String, Object> headers) throws IOException {
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("Url is empty: url = " + url);
        }

        // The URL is logged before the isUrl check, so a rejected URL still appears in the log.
        LogUtil.e(TAG_URL, "url=" + url);
        if (!StringUtil.isUrl(url)) {
            throw new IllegalArgumentException("Url is illegal: url = " + url);
        }

        Request.Builder builder = new Request.Builder();

        // Each header key must be non-null and non-empty, or checkParamKey throws, even when its
        // value is about to be skipped. Values that are null or print as "" are dropped rather
        // than sent blank. For example {"token": "", "uid": 5} sends only "uid: 5".
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                checkParamKey(entry.getKey());
                if (entry.getValue() == null || StringUtil.isEmpty(entry.getValue().toString())) {
                    continue;
                }
                builder.addHeader(entry.getKey(),
                        processParam(entry.getValue()));
                LogUtil.e(TAG_HEADER, entry.getKey() + " : " + entry.getValue());
            }
        }

        Request request = builder.url(url).get().build();
        Call call;

        // getDefaultClient builds a new OkHttpClient on every call, so null-client calls share no
        // connection pool.
        if (client != null) {
            call = client.newCall(request);
        } else {
            call = getDefaultClient().newCall(request);
        }

        return call.execute();
    }


    public static Response post(String url, HashMap<String, Object> headers, Object ... params) throws IOException {
        return post(null, url, headers, params);
    }

    public static Response post(OkHttpClient client, String url, HashMap<String, Object> headers, Object ... params) throws IOException {
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("Url is empty: url = " + url);
        }

        LogUtil.e(TAG_URL, "url=" + url);

        if (!StringUtil.isUrl(url)) {
            throw new IllegalArgumentException("Url is illegal: url = " + url);
        }

        // Params alternate key, value, key, value. An odd count such as ("a", 1, "b") has length 3
        // and is rejected before anything is built.
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid parameters count: " + params.length);
        }

        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // Walks the pairs two at a time. The key is checked before its value is looked at, and
        // pairs whose value is null or prints as "" are left out. For example ("page", 2, "q",
        // null) produces the body page=2, and FormBody.Builder URL-encodes both names and values.
        for (int i = 0; i < params.length; i+=2) {
            Object paramKey = params[i];
            checkParamKey(paramKey);

            Object paramValue = params[i+1];
            if (paramValue == null || StringUtil.isEmpty(paramValue.toString())) {
                continue;
            }

            formBodyBuilder.add(processParam(paramKey), processParam(paramValue));
            LogUtil.e(TAG_PARAM, paramKey + " : " + paramValue);
        }

        // With no params, or with every value skipped, this is still an empty form body, so the
        // request stays a POST.
        FormBody formBody = formBodyBuilder.build();

        Request.Builder builder = new Request.Builder();

        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                checkParamKey(entry.getKey());
                if (entry.getValue() == null || StringUtil.isEmpty(entry.getValue().toString())) {
                    continue;
                }
                builder.addHeader(entry.getKey(),
                        processParam(entry.getValue()));
                LogUtil.e(TAG_HEADER, entry.getKey() + " : " + entry.getValue());
            }
        }

        // The form body is what RequestSignInterceptor reads when it builds the client-sign header
        // for POST requests.
        Request request = builder.url(url).post(formBody).build();
        Call call;

        if (client != null) {
            call = client.newCall(request);
        } else {
            call = getDefaultClient().newCall(request);
        }

        return call.execute();
    }

    private static final String TAG_JSON_BODY = "TAG_HTTP_UTIL_JSON_BODY";

    /**
     * Takes no params varargs and has no client-less overload, so callers pass null to get the
     * default client. The JSON string is sent as given, without parsing.
     */
    public static Response bodyPost(OkHttpClient client, String url, HashMap<String, Object> headers, String jsonBody) throws IOException {
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("Url is empty: url = " + url);
        }

        LogUtil.e(TAG_URL, "url=" + url);

        if (!StringUtil.isUrl(url)) {
            throw new IllegalArgumentException("Url is illegal: url = " + url);
        }

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The string is encoded with the charset named in the media type, which is UTF-8 here.
        RequestBody requestBody = RequestBody.create(JSON, jsonBody);
        LogUtil.e(TAG_JSON_BODY, "jsonBody = " + jsonBody);


        Request.Builder builder = new Request.Builder();

        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                checkParamKey(entry.getKey());
                if (entry.getValue() == null || StringUtil.isEmpty(entry.getValue().toString())) {
                    continue;
                }
                builder.addHeader(entry.getKey(),
                        processParam(entry.getValue()));
                LogUtil.e(TAG_HEADER, entry.getKey() + " : " + entry.getValue());
            }
        }

        Request request = builder.url(url).post(requestBody).build();
        Call call;

        if (client != null) {
            call = client.newCall(request);
        } else {
            call = getDefaultClient().newCall(request);
        }

        return call.execute();
    }

    /**
     * Convenience overload that uses the default client.
     */
    public static void downloadSync(DownloadRequestForm downloadRequestForm, IDownloadCallback onFileDownloadCallback) throws IOException {
        downloadSync(null, downloadRequestForm, onFileDownloadCallback);
    }

    /**
     * Runs the whole download on the calling thread. The callback sees setOkHttpCall and
     * onPreDownload first, then one onProgress carrying only the total size, then one onProgress
     * per chunk read, then onDownloadSuccess or onDownloadFailure. When a callback is given,
     * IOExceptions go to onDownloadFailure and are not rethrown; with no callback they propagate
     * to the caller.
     */
    public static void downloadSync(OkHttpClient client, final DownloadRequestForm downloadRequestForm, final IDownloadCallback onFileDownloadCallback) throws IOException {

        final File file = downloadRequestForm.getDestFile();

        Request request = new Request.Builder()
                .url(downloadRequestForm.getDownloadUrl())
                .build();

        Call call;

        if (client != null) {
            call = client.newCall(request);
        } else {
            call = getDefaultClient().newCall(request);
        }

        if (onFileDownloadCallback != null) {
            // The callback receives the Call before execute, so it holds it for the whole
            // transfer.
            onFileDownloadCallback.setOkHttpCall(call);
            //下载前准备动作放在开始下载前
            onFileDownloadCallback.onPreDownload(downloadRequestForm);
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // execute sits inside the try so that connection errors and timeouts reach the same
            // catch as write errors.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing so its connection is released; the catch
                // below then turns the exception into a failure callback.
                response.close();
                throw new IOException("Unexpected response code: " + response.code());
            }
            // OkHttp reports -1 when the server sends no length, and that value is stored on the
            // form unchanged.
            long totalSize = response.body().contentLength();
            downloadRequestForm.setTotalSize(totalSize);

            is = response.body().byteStream();

            if (onFileDownloadCallback != null) {
                // This first progress call reports the total size before any byte is written to
                // the file.
                onFileDownloadCallback.onProgress(downloadRequestForm);
            }

            if (is == null) {
                if (onFileDownloadCallback != null) {
                    //没有获取到输入流
                    IOException ioException = new IOException("Failed to open stream for reading");
                    downloadRequestForm.setDownloadFailureException(ioException);
                    onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                }

                return;
            }

            try {
                try {
                    // The old file is removed first, and the FileOutputStream below creates it
                    // afresh.
                    if (file.exists()) {
                        file.delete();
                    }

                    // The 8 KB buffer sets how often progress fires, once per read. A 20000-byte
                    // body read in full buffers reports 8192, 16384 and then 20000.
                    final byte[] buf = new byte[8192];
                    long totalBytes = 0;

                    int lengthRead;
                    fos = new FileOutputStream(file);

                    // read returns -1 at end of stream, which ends the loop. totalBytes is a long,
                    // so sizes over 2 GB still count correctly.
                    while ((lengthRead = is.read(buf)) > 0){
                        fos.write(buf, 0, lengthRead);
                        totalBytes += lengthRead;

                        if (onFileDownloadCallback != null) {
                            //当前下载进度放到这里
                            //不要放到onPreDownload或者onProgress
                            downloadRequestForm.setCurrentDownloadSize(totalBytes);
                            onFileDownloadCallback.onProgress(downloadRequestForm);
                        }
                    }
                    fos.flush();

                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }

                // The file is checked after the stream is closed, so success is reported only for
                // a file present on disk.
                if (!file.exists()) {
                    //下载文件丢失
                    if (onFileDownloadCallback != null) {
                        IOException ioException = new IOException("Downloaded file missing");
                        downloadRequestForm.setDownloadFailureException(ioException);
                        onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                    }

                } else {
                    if (onFileDownloadCallback != null) {
                        onFileDownloadCallback.onDownloadSuccess(downloadRequestForm);
                    }
                }
            } finally {
                // Closing the body's byte stream also closes the response body.
                is.close();
            }
        } catch (IOException e) {
            if (onFileDownloadCallback != null) {
                downloadRequestForm.setDownloadFailureException(e);
                onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
            } else {
                // Without a callback there is nowhere to report, so the exception is rethrown to
                // the caller.
                throw e;
            }
        }

    }



    /**
     * Convenience overload that uses the default client.
     */
    public static void downloadAsync(DownloadRequestForm downloadRequestForm, IDownloadCallback onFileDownloadCallback) throws Exception{
        downloadAsync(null, downloadRequestForm, onFileDownloadCallback);
    }

    /**
     * setOkHttpCall and onPreDownload run on the caller's thread. Every later callback, progress
     * included, runs on OkHttp's dispatcher thread after enqueue. Network errors arrive in
     * onFailure instead of being thrown from here.
     */
    public static void downloadAsync(OkHttpClient client, final DownloadRequestForm downloadRequestForm, final IDownloadCallback onFileDownloadCallback) throws Exception{

        final File file = downloadRequestForm.getDestFile();

        Request request = new Request.Builder()
                .url(downloadRequestForm.getDownloadUrl())
                .build();

        Call call;

        if (client != null) {
            call = client.newCall(request);
        } else {
            call = getDefaultClient().newCall(request);
        }

        if (onFileDownloadCallback != null) {
            onFileDownloadCallback.setOkHttpCall(call);
            //下载前准备动作放在开始下载前
            onFileDownloadCallback.onPreDownload(downloadRequestForm);
        }

        call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Unlike downloadSync, a non-2xx status is reported straight to the
                        // callback, with no exception. Without a callback it is silently dropped.
                        if (!response.isSuccessful()) {
                            response.close();
                            if (onFileDownloadCallback != null) {
                                downloadRequestForm.setDownloadFailureException(new IOException("Unexpected response code: " + response.code()));
                                onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                            }
                            return;
                        }
                        long totalSize = response.body().contentLength();
                        downloadRequestForm.setTotalSize(totalSize);

                        InputStream is = null;
                        FileOutputStream fos = null;
                        is = response.body().byteStream();

                        if (onFileDownloadCallback != null) {
                            onFileDownloadCallback.onProgress(downloadRequestForm);
                        }

                        if (is == null) {
                            if (onFileDownloadCallback != null) {
                                //没有获取到输入流
                                IOException ioException = new IOException("Failed to open stream for reading");
                                downloadRequestForm.setDownloadFailureException(ioException);
                                onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                            }

                            return;
                        }

                        // Here the inner catch sends write errors to onDownloadFailure, because no
                        // caller is waiting to receive a thrown exception.
                        try {
                            try {
                                if (file.exists()) {
                                    file.delete();
                                }

                                final byte[] buf = new byte[8192];
                                long totalBytes = 0;

                                int lengthRead;
                                fos = new FileOutputStream(file);

                                while ((lengthRead = is.read(buf)) > 0){
                                    fos.write(buf, 0, lengthRead);
                                    totalBytes += lengthRead;

                                    if (onFileDownloadCallback != null) {
                                        //当前下载进度放到这里
                                        //不要放到onPreDownload或者onProgress
                                        downloadRequestForm.setCurrentDownloadSize(totalBytes);
                                        onFileDownloadCallback.onProgress(downloadRequestForm);
                                    }
                                }
                                fos.flush();

                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }

                            if (!file.exists()) {
                                //下载文件丢失
                                if (onFileDownloadCallback != null) {
                                    IOException ioException = new IOException("Downloaded file missing");
                                    downloadRequestForm.setDownloadFailureException(ioException);
                                    onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                                }

                            } else {
                                if (onFileDownloadCallback != null) {
                                    onFileDownloadCallback.onDownloadSuccess(downloadRequestForm);
                                }
                            }
                        } catch (IOException e) {
                            if (onFileDownloadCallback != null) {
                                downloadRequestForm.setDownloadFailureException(e);
                                onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                            }
                        } finally {
                            // Closes the body stream on both the success path and the failure
                            // path.
                            is.close();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        //请求失败
                        if (onFileDownloadCallback != null) {
                            downloadRequestForm.setDownloadFailureException(e);
                            onFileDownloadCallback.onDownloadFailure(downloadRequestForm);
                        }
                    }
                }
        );
    }


    /**
     * Convenience overload that uses the default client.
     */
    public static Response upload(String url, FormFile formFile, Map<String, Object> headers,
                                  Object... params) throws IOException {
        return upload(null, url, formFile, headers, params);
    }

    /**
     * Sends a multipart/form-data POST made of the text fields from params followed by one file
     * part. Params must be an even-length list of key, value pairs. Unlike post, a null value is
     * sent as an empty field instead of being skipped.
     */
    public static Response upload(OkHttpClient client, String url, FormFile formFile, Map<String, Object> headers,
                          Object... params) throws IOException {
        RequestBody fileBody;

        // A non-null File takes precedence, and getFileData is used only when there is no File.
        if (formFile.getFile() != null){
            fileBody = RequestBody.create(MediaType
                    .parse(formFile.getContentType()), formFile.getFile());
        } else {
            fileBody = RequestBody.create(MediaType.parse(formFile.getContentType()),
                    formFile.getFileData());
        }

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);

        for (int i = 0; i < params.length; i += 2) {
            checkParamKey(params[i]);

            // processParam turns a null value into "", so ("note", null) becomes an empty note
            // field.
            multipartBodyBuilder.addFormDataPart(processParam(params[i]), processParam(params[i+1]));
            LogUtil.e(TAG_PARAM, params[i] + " : " + params[i+1]);
        }

        // The file part always comes after the text fields. Its Content-Disposition is built by
        // string concatenation, so the form field name and the file name come straight from
        // FormFile.
        multipartBodyBuilder.addPart(Headers.of("Content-Disposition","form-data; name=\"" + formFile.getFormnames() + "\"; filename=\"" + formFile.getFileName() + "\""), fileBody);

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBodyBuilder.build())
                .build();

        Call call;

        if (client != null) {
            call = client.newCall(request);
        } else {
            call = getDefaultClient().newCall(request);
        }


        return call.execute();
    }

    /**
     * Stringifies a parameter for headers and bodies: null becomes "" and anything else uses
     * toString, so 42 becomes "42".
     */
    public static String processParam(Object param) {
        return param == null ? "" : param.toString();
    }

    /**
     * Rejects null and the String "". A non-String key whose toString is empty, such as an empty
     * StringBuilder, still passes, because equals compares it against a String.
     */
    public static void checkParamKey(Object paramKey) {
        if (paramKey == null
                || paramKey.equals("")) {
            throw new IllegalArgumentException("Illegal parameter key: " + paramKey);
        }
    }

    /**
     * Returns a new array holding mParams followed by newParams, and mParams is left unchanged.
     * For example ["a", 1] plus ("b", 2) gives ["a", 1, "b", 2], ready to pass as post varargs. A
     * null mParams throws NullPointerException.
     */
    public static Object[] buildFromParams(Object[] mParams, Object ... newParams) {
        int mParamsOriginLength = mParams.length;
        Object[] result = Arrays.copyOf(mParams, mParamsOriginLength + newParams.length);

        for (int i = 0; i < newParams.length; i++) {
            result[mParamsOriginLength + i] = newParams[i];
        }
        return result;
    }


    /**
     * Builds a fresh client on every call. Interceptors run in the order they are added, so
     * LogInterceptor sees the request after the client-sign header has been added.
     */
    public static OkHttpClient getDefaultClient() {
        OkHttpClient.Builder builder = getDefaultOkHttpClientBuilder()
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);//设置连接超时时间

        builder.addInterceptor(new RequestSignInterceptor());
        builder.addInterceptor(new LogInterceptor());

        return builder.build();
    }

    /**
     * On SDK 21 and above, ClientType.UNSAFE from Config selects getUnsafeOkHttpClientBuilder, and
     * SAFE or null selects a plain builder. Below 21 the pre-21 builder is used whatever Config
     * says.
     */
    public static OkHttpClient.Builder getDefaultOkHttpClientBuilder() {
        if (Build.VERSION.SDK_INT >= 21) {
            ClientType okHttpClientType = Config.getInstance().getOkHttpClientType();
            if (okHttpClientType != null && okHttpClientType == ClientType.UNSAFE) {
                return getUnsafeOkHttpClientBuilder();
            } else {
                return new OkHttpClient.Builder();
            }
        } else {
            LogUtil.e(TAG, "获取了4.4以下的Client");
            return getUnder21OKHttpClientBuilder();
        }
    }

    /**
     * Read from Config by getDefaultOkHttpClientBuilder, and only on SDK 21 and above.
     */
    public enum ClientType {
        /**
         * 默认满足安全需求的 Client
         */
        SAFE,

        /**
         * 忽略证书的 Client
         */
        UNSAFE
    }


    /**
     * 获取忽略所有证书的Client Builder
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClientBuilder() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            }};

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");

            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });


            return builder;
        } catch (Exception e) {
            // Failures from SSLContext setup are rethrown unchecked, so getDefaultClient declares
            // no checked exception.
            throw new RuntimeException(e);
        }
    }


    /**
     * 获取SDK 5.0以下的OKHttpClient
     */
    public static OkHttpClient.Builder getUnder21OKHttpClientBuilder() {
        // Builds a client whose certificate checks delegate to the platform's default X509 trust
        // manager and whose hostname check delegates to HttpsURLConnection's default verifier.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            // Initialising with a null KeyStore loads the system's default trust store. The cast
            // below expects the first manager to be an X509TrustManager.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager xtm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTm.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTm.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTm.getAcceptedIssuers();
                }
            };
            SSLContext sslContext = SSLContext.getInstance("SSL");
            X509TrustManager[] xtmArray = new X509TrustManager[]{xtm};
            sslContext.init(null, xtmArray, new SecureRandom());

            // The trust manager is passed together with the factory, which lets OkHttp use it
            // directly instead of extracting it from the factory.
            builder.sslSocketFactory(new SSLSocketFactoryCompat(xtm), xtm);

            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
        } catch (Exception e) {
            // Setup failures surface as an unchecked RuntimeException when the client is being
            // built.
            throw new RuntimeException(e);
        }
        return builder;
    }

}
