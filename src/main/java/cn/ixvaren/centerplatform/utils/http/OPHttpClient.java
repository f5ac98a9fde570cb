/*
 * Builds and synchronously runs one OkHttp request from settings gathered through chained setters:
 * url, headers, user agent, params, request type, POST body type and timeouts. request() checks
 * the url, creates a fresh logger and Request.Builder, and adds the headers. It then either builds
 * a GET itself or hands off to buildPostRequest(), which uses that same builder and logger. A new
 * OkHttpClient with the configured timeouts is built for each call, and the wrapped response is
 * logged and returned. Fields are not reset by request(), so one instance can be reused with the
 * same headers and params.
 */
package cn.ixvaren.centerplatform.utils.http;

import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.centerplatform.utils.OPStringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Custom http client request, get request
 */
public class OPHttpClient {

    public static final String KEY_USER_AGENT = "User-Agent";

    /**
     * Fallback timeouts, in seconds, used by getOkHttpClient() when the matching field is still 0.
     */
    public static final int DEFAULT_READ_TIMEOUT = 15;
    public static final int DEFAULT_WRITE_TIMEOUT = 15;
    public static final int DEFAULT_CONNECT_TIMEOUT = 15;

    public enum RequestType {POST, GET}

    public enum PostContentType {FORM, JSON}

    private Request.Builder requestBuilder;
    private OPHttpClientLogger logger;

    private String url;
    private String userAgent;
    private HashMap<String, String> header = new HashMap<>();
    private HashMap<Object, Object> params = new HashMap<>();
    private PostContentType postContentType = PostContentType.FORM;
    /**
     * Stays null until requestType() is called, and request() treats anything other than GET,
     * including null, as POST.
     */
    private RequestType requestType;
    /**
     * In seconds; 0, the field default, means the matching DEFAULT_ constant is used instead.
     */
    private int readTimeout;
    private int writeTimeout;
    private int connectTimeout;

    /**
     * execute request
     *
     * @return OPHttpResponse
     * @throws IOException IOException
     */
    public OPHttpResponse request() throws IOException {
        // Runs before the logger is created, so an empty or malformed url throws
        // IllegalArgumentException without logging anything.
        checkUrl();

        // The logger and builder are recreated on each call so that messages and headers from an
        // earlier request() do not carry over.
        logger = new OPHttpClientLogger();
        logger.appendRequestMessage("URL=" + url);

        Request request;

        requestBuilder = new Request.Builder();

        // inject headers
        injectHeadersToRequest();
        // Set after the custom headers and with header(), which replaces any User-Agent added
        // through addHeader() or headers(), so userAgent() wins when both are given.
        if (!OPStringUtil.isEmpty(userAgent))
            requestBuilder.header(KEY_USER_AGENT, userAgent);

        // build request
        if (requestType == RequestType.GET) {
            logger.appendRequestMessage("REQUEST_TYPE : GET");
            request = requestBuilder.url(url).get().build();
        } else {
            logger.appendRequestMessage("REQUEST_TYPE : POST");

            // 判断post方式
            request = buildPostRequest();
        }

        // 打印请求消息
        logger.logRequestMessage();

        // exec sync
        Response response = getOkHttpClient().newCall(request).execute();
        // execute() blocks the calling thread; a network failure propagates as IOException, and no
        // response is logged for it.
        OPHttpResponse httpResponse = new OPHttpResponse(response);

        logger.appendResponseMessage("RESPONSE_CODE : " + httpResponse.getCode());
        logger.appendResponseMessage("RESPONSE_BODY : " + httpResponse.getBody());
        logger.logResponseMessage();

        return httpResponse;
    }

    /**
     * Expects logger and requestBuilder to have been set by request() first. Returns null when
     * postContentType is neither FORM nor JSON.
     */
    protected Request buildPostRequest() {
        Request request;

        // 打印内容类型
        logger.appendRequestMessage("POST_CONTENT_TYPE : " + postContentType.toString());

        if (postContentType == PostContentType.FORM) {
            // 通过表单内容类型发送

            FormBody.Builder formBuilder = new FormBody.Builder();

            logger.appendRequestMessage("POST_PARAMS : ");
            for (Map.Entry<Object, Object> entry : params.entrySet()) {
                checkParamKey(entry.getKey());

                // Entries with a null value or an empty string value are left out of the form, so
                // {a=1, b=""} sends only a=1. The key is checked first, so a null or empty key
                // throws even when its value would have been skipped.
                if (entry.getValue() != null && !OPStringUtil.isEmpty(entry.getValue().toString())) {
                    formBuilder.add(entry.getKey().toString(), processParam(entry.getValue()));

                    logger.appendRequestMessage(entry.getKey() + " : " + entry.getValue());
                }
            }
            request = requestBuilder.url(url).post(formBuilder.build()).build();
        } else if (postContentType == PostContentType.JSON) {
            // 通过json内容类型发送

            Gson gson = new GsonBuilder().create();
            // Serializes the whole params map as one JSON object, with no key check or
            // empty-string filtering, unlike the form branch.
            String json = gson.toJson(params);

            // 打印请求信息
            logger.appendRequestMessage("BODY_JSON : " + json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            request = requestBuilder.url(url).post(body).build();
        } else {
            request = null;
        }
        return request;
    }

    public OPHttpClient connectTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public OPHttpClient writeTimeout(int timeout) {
        writeTimeout = timeout;
        return this;
    }

    public OPHttpClient readTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * Merges into the existing headers, overwriting any with equal names; a null map is ignored.
     */
    public OPHttpClient headers(HashMap<String, String> hashMap) {
        if (hashMap != null)
            getHeader().putAll(hashMap);
        return this;
    }

    public OPHttpClient addHeader(String name, String value) {
        getHeader().put(name, value);
        return this;
    }

    public OPHttpClient clearHeaders() {
        getHeader().clear();
        return this;
    }

    public OPHttpClient removeHeader(String name) {
        getHeader().remove(name);
        return this;
    }


    /**
     * Recreates the map if it is ever null, so the header mutators never operate on null.
     */
    protected HashMap<String, String> getHeader() {
        if (header == null) {
            header = new HashMap<>();
        }
        return header;
    }


    /**
     * Stores the caller's map by reference, so changes the caller makes later are seen on the next
     * request().
     */
    public OPHttpClient params(HashMap<Object, Object> hashMap) {
        params = hashMap;
        return this;
    }

    public OPHttpClient requestType(RequestType type) {
        requestType = type;
        return this;
    }

    public OPHttpClient postContentType(PostContentType type) {
        postContentType = type;
        return this;
    }

    public OPHttpClient userAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public OPHttpClient url(String url) {
        this.url = url;
        return this;
    }

    protected OkHttpClient getOkHttpClient() {
        // Each timeout falls back to 15 seconds when unset: readTimeout(30) alone gives read 30 s,
        // write 15 s and connect 15 s. The base builder comes from OkHttpUtil, which is passed
        // OPConfig.isHttpSafe().
        return OkHttpUtil.getDefaultOkHttpClientBuilder(OPConfig.getInstance().isHttpSafe())
                .readTimeout(readTimeout == 0 ? DEFAULT_READ_TIMEOUT : readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout == 0 ? DEFAULT_WRITE_TIMEOUT : writeTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout == 0 ? DEFAULT_CONNECT_TIMEOUT : connectTimeout, TimeUnit.SECONDS).build();
    }

    private void checkUrl() {
        if (OPStringUtil.isEmpty(url))
            throw new IllegalArgumentException("Url is empty: url = " + url);

        if (!OPStringUtil.isUrl(url))
            throw new IllegalArgumentException("Url is illegal: url = " + url);
    }

    /**
     * Uses addHeader, which appends rather than replaces. Entries with a null or empty value are
     * skipped, and a null or empty name throws IllegalArgumentException.
     */
    private void injectHeadersToRequest() {
        if (header != null && header.size() > 0) {
            logger.appendRequestMessage("HEADER:");

            Iterator<Map.Entry<String, String>> ite = header.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry entry = ite.next();
                checkParamKey(entry.getKey());

                if (entry.getValue() != null && !OPStringUtil.isEmpty(entry.getValue().toString())) {
                    requestBuilder.addHeader((String) entry.getKey(), processParam(entry.getValue()));

                    logger.appendRequestMessage(entry.getKey() + ":" + entry.getValue());
                }
            }
        }
    }

    /**
     * Gives the value's string form, or an empty string for null.
     */
    private String processParam(Object o) {
        if (o == null) {
            return "";
        } else {
            return o.toString();
        }
    }

    private void checkParamKey(Object key) {
        if (key == null || OPStringUtil.isEmpty(key.toString()))
            throw new IllegalArgumentException("Illegal parameter key: " + key);
    }
}
